/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer of the AndroidVideoCache library
 * (com.danikula:videocache), which no registry reachable here serves. Own code, written from the
 * app's callers: it runs no local proxy. The first request for a url downloads it in the background
 * into getCacheDir()/audio-cache, and once the file is complete the url is answered with that file.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches remote files on disk. Listeners are notified on the main thread, as the library does.
 */
public class HttpProxyCacheServer {

    private static final String TAG = HttpProxyCacheServer.class.getSimpleName();
    private static final String CACHE_DIR_NAME = "audio-cache";

    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Urls whose download is running, so each url is downloaded by one thread only.
     */
    private final Set<String> downloading = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        this.cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
    }

    /**
     * Returns a file:// url when the url is completely cached, else the url itself, after starting
     * its download in the background (once per url).
     */
    public String getProxyUrl(String url) {
        File cached = getCacheFile(url);
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        synchronized (downloading) {
            if (!downloading.contains(url)) {
                downloading.add(url);
                startDownload(url);
            }
        }
        return url;
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        List<CacheListener> urlListeners = listeners.get(url);
        if (urlListeners == null) {
            urlListeners = new CopyOnWriteArrayList<>();
            listeners.put(url, urlListeners);
        }
        if (!urlListeners.contains(cacheListener)) {
            urlListeners.add(cacheListener);
        }
    }

    private File getCacheFile(String url) {
        return new File(cacheDir, md5(url));
    }

    /**
     * Downloads the url into a temp file and renames it to its cache name once complete. A
     * failed download leaves nothing behind, so a later request tries again.
     */
    private void startDownload(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File cached = getCacheFile(url);
                File temp = new File(cacheDir, cached.getName() + ".download");
                HttpURLConnection connection = null;
                try {
                    cacheDir.mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    int length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercents = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (length > 0) {
                                int percents = (int) (done * 100 / length);
                                // 100 is sent only after the rename below.
                                if (percents != lastPercents && percents < 100) {
                                    lastPercents = percents;
                                    notifyListeners(temp, url, percents);
                                }
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!temp.renameTo(cached)) {
                        throw new Exception("Unable to rename " + temp + " to " + cached);
                    }
                    notifyListeners(cached, url, 100);
                } catch (Exception e) {
                    Log.e(TAG, "Caching failed for " + url + ": " + e);
                    temp.delete();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        }).start();
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        final List<CacheListener> urlListeners = listeners.get(url);
        if (urlListeners == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener cacheListener : urlListeners) {
                    cacheListener.onCacheAvailable(file, url, percents);
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

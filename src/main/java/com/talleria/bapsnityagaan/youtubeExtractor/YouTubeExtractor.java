package com.talleria.bapsnityagaan.youtubeExtractor;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves a YouTube video id into a playable stream url and a medium thumbnail url through
 * get_video_info. The answer is delivered to the listener on the main thread.
 */
public class YouTubeExtractor {

    private static final String TAG = YouTubeExtractor.class.getSimpleName();

    /**
     * Base url of the video host, set by the Application class from the settings resource.
     */
    public static String youtubeUrl;

    /**
     * Stream formats in order of preference: 720p mp4, 360p mp4, 240p 3gp, 144p 3gp.
     */
    private static final int[] PREFERRED_ITAGS = {22, 18, 36, 17};

    private final String videoId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Starts the extraction on a new thread. It is also called from inside an AsyncTask's
     * doInBackground, so it does not use an AsyncTask itself.
     */
    public void startExtracting(final YouTubeExtractorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final YouTubeExtractorResult result = extract();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "Extraction failed for " + videoId + ": " + e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(new Error(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads get_video_info and picks the preferred stream.
     *
     * @throws Exception with the reason when the host refuses the id or has no stream
     */
    private YouTubeExtractorResult extract() throws Exception {
        Map<String, String> info = parseQuery(download(youtubeUrl + "/get_video_info?video_id=" + videoId));

        if (!"ok".equals(info.get("status"))) {
            String reason = info.get("reason");
            throw new Exception(reason != null ? reason : "status " + info.get("status"));
        }

        String streamMap = info.get("url_encoded_fmt_stream_map");
        if (streamMap == null || streamMap.length() == 0) {
            throw new Exception("No stream available for " + videoId);
        }

        List<Map<String, String>> streams = new ArrayList<>();
        for (String entry : streamMap.split(",")) {
            Map<String, String> stream = parseQuery(entry);
            if (stream.get("url") != null) {
                streams.add(stream);
            }
        }
        if (streams.size() == 0) {
            throw new Exception("No stream available for " + videoId);
        }

        String streamUrl = null;
        for (int itag : PREFERRED_ITAGS) {
            for (Map<String, String> stream : streams) {
                if (String.valueOf(itag).equals(stream.get("itag"))) {
                    streamUrl = stream.get("url");
                    break;
                }
            }
            if (streamUrl != null) {
                break;
            }
        }
        if (streamUrl == null) {
            streamUrl = streams.get(0).get("url");
        }

        return new YouTubeExtractorResult(Uri.parse(streamUrl),
                Uri.parse(youtubeUrl + "/vi/" + videoId + "/mqdefault.jpg"));
    }

    private String download(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + responseCode + " for " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Parses an application/x-www-form-urlencoded text, e.g. "status=ok&title=A%20B", into a map
     * of decoded values.
     */
    private static Map<String, String> parseQuery(String query) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int equals = pair.indexOf('=');
            if (equals < 0) {
                values.put(URLDecoder.decode(pair, "UTF-8"), "");
            } else {
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    public interface YouTubeExtractorListener {
        void onSuccess(YouTubeExtractorResult result);

        void onFailure(Error error);
    }

    /**
     * The resolved stream and its medium thumbnail.
     */
    public static class YouTubeExtractorResult {
        private final Uri videoUri;
        private final Uri mediumThumbUri;

        YouTubeExtractorResult(Uri videoUri, Uri mediumThumbUri) {
            this.videoUri = videoUri;
            this.mediumThumbUri = mediumThumbUri;
        }

        public Uri getVideoUri() {
            return videoUri;
        }

        public Uri getMediumThumbUri() {
            return mediumThumbUri;
        }
    }
}

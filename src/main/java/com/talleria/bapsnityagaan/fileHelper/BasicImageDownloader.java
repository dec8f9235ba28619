/*
 * Provides two independent helpers. download fetches a URL over HttpURLConnection on an AsyncTask,
 * buffers the whole body in memory, decodes it with BitmapFactory and reports back through
 * OnImageLoaderListener. writeToDisk compresses a Bitmap into a file and reports through
 * OnBitmapSaveListener. Both pass failures to their listener as ImageError values instead of
 * throwing them. An instance holds one loader listener, which every download on that instance
 * shares.
 */
package com.talleria.bapsnityagaan.fileHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image into a Bitmap in the background and writes bitmaps to disk.
 */
public class BasicImageDownloader {

    private static final String TAG = BasicImageDownloader.class.getSimpleName();

    private OnImageLoaderListener mImageLoaderListener;

    public BasicImageDownloader(OnImageLoaderListener listener) {
        this.mImageLoaderListener = listener;
    }

    /**
     * Reads the image fully and decodes it. The listener is called on the main thread: onComplete
     * with the bitmap, or onError when the HTTP status is not 200, the read fails or the data is
     * not an image. Progress is published only when displayProgress is set and the length is
     * known.
     */
    public void download(final String imageUrl, final boolean displayProgress, Context context) {
        new AsyncTask<Void, Integer, Bitmap>() {

            // doInBackground fills this on the worker thread, and onPostExecute, which AsyncTask
            // runs afterwards, reads it to explain why the bitmap is null.
            private ImageError error;

            @Override
            protected Bitmap doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    // Both waits are capped at 15 seconds. Hitting either throws an IOException,
                    // which is reported below like any other read failure.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        error = new ImageError("HTTP " + responseCode + " for " + imageUrl);
                        return null;
                    }
                    // The length is -1 when the server sends none, and that turns progress
                    // reporting off below.
                    int length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        int done = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (displayProgress && length > 0) {
                                // Widening to long before multiplying avoids int overflow past
                                // about 21 MB. For example, 4096 bytes out of 8192 gives 409600 /
                                // 8192 = 50 percent.
                                publishProgress((int) ((long) done * 100 / length));
                            }
                        }
                    } finally {
                        in.close();
                    }
                    byte[] data = out.toByteArray();
                    // decodeByteArray returns null for bytes that are not a supported image. That
                    // case is recorded as an error, and the null bitmap is still returned.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        error = new ImageError("Unable to decode the image at " + imageUrl);
                    }
                    return bitmap;
                } catch (IOException e) {
                    Log.e(TAG, "Image download failed: " + e);
                    error = new ImageError("Unable to read " + imageUrl + ": " + e.getMessage());
                    return null;
                } finally {
                    if (connection != null) {
                        // This runs on every path, including the early return for a non-200
                        // status.
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                mImageLoaderListener.onProgressChange(values[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    mImageLoaderListener.onComplete(bitmap);
                } else {
                    mImageLoaderListener.onError(error);
                }
            }
        }.execute();
    }

    /**
     * Writes the bitmap to imageFile at quality 100, on the calling thread.
     *
     * @param shouldOverwrite when false an existing file is left alone and reported as an error
     */
    public static void writeToDisk(File imageFile, Bitmap image, OnBitmapSaveListener listener,
                                   Bitmap.CompressFormat format, boolean shouldOverwrite) {
        // A missing file is always written. An existing one is written only when overwriting is
        // requested.
        if (imageFile.exists() && !shouldOverwrite) {
            listener.onBitmapSaveError(new ImageError("file already exists"));
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            image.compress(format, 100, out);
            out.flush();
            out.close();
            // Clearing the reference after a successful close stops the finally block from closing
            // the stream a second time.
            out = null;
            listener.onBitmapSaved();
        } catch (IOException e) {
            Log.e(TAG, "Image save failed: " + e);
            listener.onBitmapSaveError(new ImageError(e.getMessage()));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onProgressChange(int percent);

        void onComplete(Bitmap result);
    }

    public interface OnBitmapSaveListener {
        void onBitmapSaved();

        void onBitmapSaveError(ImageError error);
    }

    /**
     * This extends Throwable only to carry a message. It is passed to listeners and never thrown
     * here.
     */
    public static class ImageError extends Throwable {
        public ImageError(String message) {
            super(message);
        }
    }
}

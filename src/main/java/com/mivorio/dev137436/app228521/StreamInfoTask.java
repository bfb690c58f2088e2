package com.mivorio.dev137436.app228521;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status of a SHOUTcast-style stream off the main thread and hands it to a listener
 * unless the task was cancelled. The status is the server's 7.html page beside the stream URL:
 * "listeners,status,peak,max,unique,bitrate,song title" inside the body.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo>
        implements CancelableTask {
    /**
     * Ten seconds, applied to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    private StreamInfoListener listener;

    public StreamInfoTask(StreamInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Any failure, or a page that does not hold the seven values, gives StreamInfo.empty().
     */
    private static StreamInfo readStatus(String streamUrl) {
        String statusUrl = NetUtils.resolveUrl("7.html", streamUrl);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(statusUrl).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                // SHOUTcast serves the status page only to browsers; others get the stream.
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                StringBuilder page = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them.
                while ((line = reader.readLine()) != null) {
                    page.append(line);
                }
                // Tags are stripped before splitting. The limit of 7 keeps commas in the song
                // title, so "5,1,9,100,4,128,Artist, Song" gives the title "Artist, Song".
                String[] values = page.toString().replaceAll("<[^>]*>", "").trim()
                        .split(",", 7);
                // Fewer than seven fields falls through to empty(). A non-numeric field throws
                // NumberFormatException, which also gives empty().
                if (values.length == 7) {
                    return new StreamInfo(Integer.parseInt(values[0].trim()),
                            Integer.parseInt(values[1].trim()),
                            Integer.parseInt(values[2].trim()),
                            Integer.parseInt(values[3].trim()),
                            Integer.parseInt(values[4].trim()),
                            Integer.parseInt(values[5].trim()), values[6]);
                }
            } finally {
                // Runs on every path, including parse failures.
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return StreamInfo.empty();
    }

    @Override
    protected StreamInfo doInBackground(String... params) {
        // Only the first URL is read; further params are ignored.
        return readStatus(params[0]);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task no longer holds a reference to the listener.
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        // Checking isCancelled as well keeps a cancelled task from delivering even if this runs.
        if (!isCancelled() && listener != null) {
            listener.handleResult(info);
        }
    }
}

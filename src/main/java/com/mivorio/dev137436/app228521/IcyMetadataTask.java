package com.mivorio.dev137436.app228521;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;

/**
 * Reads the in-stream (ICY) metadata of a live stream once, off the main thread: asks the server
 * for it with "Icy-MetaData: 1", skips the first icy-metaint bytes of audio and reads the
 * metadata block that follows. The listener gets StreamTitle and the icy-name header (null when
 * missing) unless the task was cancelled.
 */
final class IcyMetadataTask extends AsyncTask<String, Void, String[]> implements CancelableTask {
    private static final int TIMEOUT = 10000;

    private MetadataListener listener;

    IcyMetadataTask(MetadataListener listener) {
        this.listener = listener;
    }

    private static String[] readMetadata(String streamUrl) {
        String title = null;
        String name = null;
        Socket socket = new Socket();
        try {
            URL url = new URL(streamUrl);
            socket.connect(new InetSocketAddress(url.getHost(),
                    url.getPort() != -1 ? url.getPort() : url.getDefaultPort()), TIMEOUT);
            // A stalled server ends a read with an IOException after 10 seconds instead of
            // blocking the task.
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            // getFile() keeps any query string. An empty path is sent as "/".
            out.write(("GET " + (url.getFile().length() > 0 ? url.getFile() : "/")
                    + " HTTP/1.0\r\nHost: " + url.getHost()
                    + "\r\nIcy-MetaData: 1\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            InputStream in = new BufferedInputStream(socket.getInputStream());
            // The window holds the newest characters read, so markers are found as they end.
            CharRingBuffer window = new CharRingBuffer(16);
            StringBuilder line = new StringBuilder();
            int metaInt = 0;
            int c = 0;
            // Stops at the blank line that ends the headers, or at end of stream, which leaves c
            // at -1.
            while (!window.endsWith("\r\n\r\n") && (c = in.read()) != -1) {
                window.addLast((char) c);
                if (c == '\n') {
                    String header = line.toString().trim();
                    String lowerCase = header.toLowerCase(Locale.US);
                    if (lowerCase.startsWith("icy-metaint:")) {
                        // 12 is the length of "icy-metaint:". A value that is not a number goes to
                        // the NumberFormatException handler, so title stays null.
                        metaInt = Integer.parseInt(header.substring(12).trim());
                    } else if (lowerCase.startsWith("icy-name:")) {
                        // 9 is the length of "icy-name:".
                        name = header.substring(9).trim();
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            // Without an icy-metaint header the server sends no metadata blocks, so title stays
            // null.
            if (metaInt > 0) {
                // Skips exactly metaInt bytes of audio, stopping early if the stream ends.
                for (int i = 0; i < metaInt && c != -1; i++) {
                    c = in.read();
                }
                // The length byte counts the metadata block in units of 16 bytes.
                int length = in.read() * 16;
                // Example: a length byte of 2 means 32 bytes. At end of stream read() gives -1, so
                // length is -16 and the loop does not run.
                StringBuilder value = null;
                for (int i = 0; i < length && (c = in.read()) != -1; i++) {
                    window.addLast((char) c);
                    if (value == null) {
                        // The 16-character window holds all 13 characters of "StreamTitle='". The
                        // value starts after the quote.
                        if (window.endsWith("StreamTitle='")) {
                            value = new StringBuilder();
                        }
                    } else if (window.endsWith("';")) {
                        // Drops the closing quote added on the step before.
                        value.setLength(value.length() - 1);
                        title = value.toString();
                        break;
                    } else {
                        value.append((char) c);
                    }
                }
            }
        } catch (IOException e) {
            // Any failure returns whatever was read so far, so name can be set while title is
            // null.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new String[] { title, name };
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Only the first parameter, the stream URL, is used.
        return readMetadata(params[0]);
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means a result that arrives after a cancel is never delivered.
        listener = null;
    }

    @Override
    protected void onPostExecute(String[] metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadata(metadata[0], metadata[1]);
        }
    }
}

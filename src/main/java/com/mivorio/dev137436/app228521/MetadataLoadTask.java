/*
 * Reads tag metadata for one media path on an AsyncTask background thread and hands the result to
 * a listener on the main thread. extractMetadata fills a MetadataResultBuilder from
 * MediaMetadataRetriever fields. It falls back to an empty result when the path is null or empty,
 * or when the retriever throws. Cancelling drops the listener, and onPostExecute also checks
 * isCancelled, so a cancelled task delivers nothing.
 */
package com.mivorio.dev137436.app228521;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask<String, Void, MetadataResult>
        implements CancelableTask {

    private MetadataResultListener listener;

    public MetadataLoadTask(MetadataResultListener listener) {
        this.listener = listener;
    }

    /**
     * Only params[0] is read.
     */
    private static MetadataResult extractMetadata(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if ((params[0] != null) && (params[0].length() > 0)) {
            try {
                retriever.setDataSource(params[0]);
                // Artist falls back to album artist when the artist tag is missing; the other
                // fields are passed on as the retriever returns them, possibly null.
                MetadataResultBuilder builder = new MetadataResultBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : retriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
                return builder.build();
            } catch (IllegalArgumentException e) {
                // A bad path or a retriever failure is logged and ends in the empty result below.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the retriever is released even after the
                // result has been built.
                // release() declares IOException since API 29.
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return MetadataResult.empty();
    }

    @Override
    protected MetadataResult doInBackground(String... params) {
        return extractMetadata(params);
    }

    @Override
    protected void onCancelled() {
        // Clears the listener so a cancelled task keeps no reference to it.
        listener = null;
    }

    @Override
    protected void onPostExecute(MetadataResult result) {
        // Guards against a result that completes after cancel was requested.
        if (!isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(result);
            }
        }
    }
}

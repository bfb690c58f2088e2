/*
 * Reads tag metadata from an audio asset descriptor on a background thread and hands the result to
 * a listener on completion. doInBackground passes the first descriptor to extractMetadata, which
 * always returns a result; the result is empty when the descriptor is null or reading fails.
 * Cancelling drops the listener, and onPostExecute also checks isCancelled, so a cancelled task
 * never reports.
 */
package com.mivorio.dev137436.app228521;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements CancelableTask {
	private MetadataResultListener listener;

	public MetadataTask(MetadataResultListener listenerArg) {
		listener = listenerArg;
	}

	private static MetadataResult extractMetadata(AssetFileDescriptor... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Only the first descriptor is read. Its start offset and length bound the retriever to
		// that region, which matters when several assets share one underlying file.
		if (params[0] != null) {
			try {
				retriever.setDataSource(params[0].getFileDescriptor(), params[0].getStartOffset(), params[0].getLength());
				// The artist falls back to the album artist tag when the artist tag is missing.
				// Every field can still be null when its tag is absent.
				return new MetadataResultBuilder()
						.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST): retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				// Releases the retriever on success and on failure; a failure falls through to the
				// empty result.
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
	protected final Object doInBackground(Object[] assetsArray) {
		return extractMetadata((AssetFileDescriptor)assetsArray[0]);
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object object) {
		MetadataResult result = (MetadataResult) object;
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}
}

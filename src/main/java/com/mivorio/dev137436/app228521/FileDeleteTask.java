package com.mivorio.dev137436.app228521;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file in the background and reports whether it is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used; any others are ignored.
		File file = new File(paths[0]);
		file.delete();
		// Success is judged by absence afterwards, so a missing file reports true.
		return !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// AsyncTask runs this on the main thread.
		callback.onDeleteResult(result);
	}
}

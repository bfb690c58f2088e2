package com.mivorio.dev137436.app228521;

/**
 * FileDownloader's handle on one transfer: passes progress on as broadcasts (at most twice a
 * second) and carries the cancel flag the transfer loop checks.
 */
final class ProgressListener {
	private final FileDownloader downloader;
	private final String fromUri;
	private long lastBroadcast;

	/** Set on the main thread, read by the transfer on the worker thread. */
	volatile boolean cancelled;

	ProgressListener(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	void onProgress(long done, long total) {
		long now = System.currentTimeMillis();
		// The completing update always goes out; any other update needs 500 ms since the last one.
		// For example, calls at 1000, 1200 and 1600 ms send the first and the last.
		if (done == total || now - lastBroadcast >= 500) {
			lastBroadcast = now;
			downloader.broadcastProgress(fromUri, done, total);
		}
	}
}

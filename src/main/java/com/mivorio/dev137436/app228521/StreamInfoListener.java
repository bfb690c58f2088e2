package com.mivorio.dev137436.app228521;

/**
 * Receives the status a StreamInfoTask read, on the main thread; StreamInfo.empty() when none.
 */
interface StreamInfoListener {
	void handleResult(StreamInfo info);
}

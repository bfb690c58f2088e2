package com.mivorio.dev137436.app228521;

/**
 * Receives the in-stream metadata of a live stream on the main thread: the stream title, and a
 * second text (the station name) to fall back on. Either may be null.
 */
interface MetadataListener {
	/**
	 * Called once per IcyMetadataTask run, and never after that task is cancelled.
	 */
	void onMetadata(String value, String fallback);
}

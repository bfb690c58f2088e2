package com.mivorio.dev137436.app228521;

/**
 * Last activity of a cache entry; whether its file is on disk is the entry's separate flag.
 */
public enum CacheStatus {
	/**
	 * Parcels store these by name, so renaming a constant breaks reading them.
	 */
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}

package com.mivorio.dev137436.app228521;

/**
 * Told on the main thread whether a cached file was deleted.
 */
interface DeleteCallback {
	/**
	 * True when the file no longer exists, including when it never existed.
	 */
	void onDeleteResult(boolean result);
}

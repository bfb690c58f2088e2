/*
 * Callback told each time the cache status of a url changes.
 */
package com.mivorio.dev137436.app228521;

public interface CacheListener {
	void onCacheStateChanged(String url, CacheStatus state);
}

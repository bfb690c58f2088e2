package com.mivorio.dev137436.app228521;

/**
 * Every entry in the store is keyed by its URL.
 */
public interface CacheStore {
	String getArtist(String url);

	String getTitle(String url);

	CacheStatus getState(String url);

	void setListener(CacheListener cacheListener);

	void setVersion(String url, int version);

	void putItem(String url, int version, CacheStatus status);

	CacheItem getItem(String url);

	void putState(String url, CacheStatus status);

	String getPath(String url);

	String getCacheDirectory();

	void setFlag(String url, boolean flag);

	boolean isCached(String url);

	boolean isPending(String url);

	void putPath(String url, String path);
}

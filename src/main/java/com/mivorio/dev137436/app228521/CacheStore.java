/*
 * Contract for a per-url audio cache record: its state, version, downloaded flag and file paths.
 * It also takes a listener for state changes and exposes the shared cache directory.
 */
package com.mivorio.dev137436.app228521;

public interface CacheStore {
	String getDownloadPath(String url);

	String getFileName(String url);

	CacheStatus getState(String url);

	void setListener(CacheListener cacheListener);

	void setVersion(String url, int version);

	void putItem(String url, int version, CacheStatus status);

	CacheItem getItem(String url);

	void putState(String url, CacheStatus status);

	String getPath(String url);

	String getCacheDirectory();

	void setDownloaded(String url, boolean downloaded);

	boolean isCached(String url);

	boolean isDownloaded(String url);

	void putPath(String url, String path);
}

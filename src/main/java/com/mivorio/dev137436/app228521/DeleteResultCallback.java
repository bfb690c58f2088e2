/*
 * Handles the outcome of deleting a cached file for a uri. On success it clears the downloaded
 * flag, sets the state back to READY and broadcasts the deletion. On failure it broadcasts a
 * localized error message instead.
 */
package com.mivorio.dev137436.app228521;

final class DeleteResultCallback implements DeleteCallback {
	final AudioCacheService service;
	final String fromUri;
	final String path;

	DeleteResultCallback(AudioCacheService service, String fromUri,
			String path) {
		super();
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	@Override
	public final void onDeleteResult(boolean result) {
		if (result) {
			service.cacheMap.setDownloaded(fromUri, false);
			service.cacheMap.putState(fromUri, CacheStatus.READY);
			service.broadcastDeleted(fromUri, path);
		} else {
			// On failure the path is put into the error text.
			String errorMessage = service.getString(R.string.unable_to_delete_file, path);
			service.broadcastErrorMessage(fromUri, errorMessage);
		}
	}
}

package com.mivorio.dev137436.app228521;

final class DeleteResultCallback implements DeleteCallback {
	final AudioCacheService service;
	final String path;
	final String name;

	DeleteResultCallback(AudioCacheService service, String url,
			String itemName) {
		super();
		this.service = service;
		path = url;
		name = itemName;
	}

	@Override
	public final void onDeleteResult(boolean result) {
		// On success the flag is cleared and the entry goes back to READY, then the deletion is
		// broadcast.
		if (result) {
			service.cacheMap.setFlag(path, false);
			service.cacheMap.putState(path, CacheStatus.READY);
			service.broadcastDeleted(path, name);
		} else {
			// On failure the item name is put into the error text.
			String errorMessage = service.getString(R.string.unable_to_delete_file, new Object[] { name });
			service.broadcastErrorMessage(path, errorMessage);
		}
	}
}

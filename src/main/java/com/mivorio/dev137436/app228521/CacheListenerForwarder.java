/*
 * Relays cache status changes for the service. Each change is broadcast first, then passed to the
 * service's listener when one is set.
 */
package com.mivorio.dev137436.app228521;

final class CacheListenerForwarder implements CacheListener {
	final AudioCacheService service;

	CacheListenerForwarder(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onCacheStateChanged(String url, CacheStatus state) {
		service.broadcastStatusChange(url, state);
		if (service.listener != null) {
			service.listener.onCacheStateChanged(url, state);
		}
	}
}

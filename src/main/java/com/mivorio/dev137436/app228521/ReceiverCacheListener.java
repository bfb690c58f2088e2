/*
 * Same relay as CacheListenerForwarder, but it reaches the service through a receiver. Each state
 * change is broadcast, then passed to the service's listener if one is set.
 */
package com.mivorio.dev137436.app228521;

final class ReceiverCacheListener implements CacheListener {
	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	ReceiverCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public final void onCacheStateChanged(String url, CacheStatus state) {
		receiver.service.broadcastStatusChange(url, state);
		if (receiver.service.listener != null) {
			receiver.service.listener.onCacheStateChanged(url, state);
		}
	}
}

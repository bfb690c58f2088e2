/*
 * Runnable wrapper that calls AudioService.reconnect(), so a reconnect can be posted to a Handler.
 */
package com.mivorio.dev137436.app228521;

final class ReconnectTask implements Runnable {
	final AudioService service;

	ReconnectTask(AudioService service) {
		this.service = service;
	}

	public final void run() {
		service.reconnect();
	}
}

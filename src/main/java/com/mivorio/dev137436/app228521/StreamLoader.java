/*
 * Runnable that loads a stream URL, captured at construction, by calling AudioService.loadStream
 * when it runs.
 */
package com.mivorio.dev137436.app228521;

final class StreamLoader implements Runnable {
	final AudioService service;
	final String url;

	StreamLoader(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}

	public final void run() {
		service.loadStream(url);
	}
}

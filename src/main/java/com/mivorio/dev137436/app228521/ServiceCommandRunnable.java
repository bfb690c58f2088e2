package com.mivorio.dev137436.app228521;

final class ServiceCommandRunnable implements Runnable {
	final AudioService service;
	final String action;

	ServiceCommandRunnable(final AudioService audioService, final String serviceAction) {
		super();
		service = audioService;
		action = serviceAction;
	}

	@Override
	public final void run() {
		// Runs the service's handling of the action captured when this runnable was created.
		service.handleAction(action);
	}
}

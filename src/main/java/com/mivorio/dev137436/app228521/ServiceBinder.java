package com.mivorio.dev137436.app228521;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to clients of a local service; callers cast getService() to the service class.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	/**
	 * Package-private, so only classes in this package create binders.
	 */
	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}

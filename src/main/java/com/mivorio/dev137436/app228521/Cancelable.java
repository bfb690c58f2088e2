/*
 * Single-method contract for operations that can be cancelled, taking the same
 * mayInterruptIfRunning flag as Future.cancel.
 */
package com.mivorio.dev137436.app228521;

public interface Cancelable {
	boolean cancel(boolean mayInterruptIfRunning);
}

/*
 * Subinterface of Cancelable that declares no extra methods.
 */
package com.mivorio.dev137436.app228521;

public interface CancelableTask extends Cancelable {
}

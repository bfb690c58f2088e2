/*
 * Contract for objects that can be reset and asked whether they are ready.
 */
package com.mivorio.dev137436.app228521;

public interface Loadable {
	void reset();

	boolean isReady();
}

/*
 * Holds one shared EmptyMarker instance created at class initialization.
 */
package com.mivorio.dev137436.app228521;

final class EmptyMarkerHolder {
	public static final EmptyMarker marker = new EmptyMarker();
}

/*
 * Empty class with a package-private constructor; it holds no state.
 */
package com.mivorio.dev137436.app228521;

public final class EmptyMarker {
	EmptyMarker() {
	}
}

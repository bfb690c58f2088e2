package com.mivorio.dev137436.app228521;

/**
 * The byte constructor only forwards to the private one, so that the holder can create the single
 * instance.
 */
public final class EmptyMarker {
	private EmptyMarker() {
	}

	EmptyMarker(byte b) {
		this();
	}
}

package com.mivorio.dev137436.app228521;

/**
 * AUTOMATIC lets the builder expand remote playlist entries into tracks when it builds.
 */
enum ExpandMode {
	/**
	 * The only constant, so any non-null mode is AUTOMATIC.
	 */
	AUTOMATIC
}

package com.mivorio.dev137436.app228521;

/**
 * The order in which next and previous move through a playlist.
 */
enum PlaylistOrder {
	/**
	 * These names are saved as text and read back with valueOf, so renaming one makes saved files
	 * fail to load.
	 */
	SEQUENTIAL, SHUFFLE
}

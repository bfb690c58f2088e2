package com.mivorio.dev137436.app228521;

/**
 * How a playlist repeats: not at all, the current track, or the whole list.
 */
enum RepeatMode {
	/**
	 * The playlist manager receiver sets OFF on every loaded or expanded list.
	 */
	OFF, ONE_TRACK, ALL_TRACKS
}

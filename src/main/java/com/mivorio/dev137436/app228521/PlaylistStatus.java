package com.mivorio.dev137436.app228521;

/**
 * Last status of a playlist manager, kept by name in its shared preferences and sent with its
 * broadcasts.
 */
enum PlaylistStatus {
	/**
	 * Constants are saved and parsed by name with valueOf, so renaming one breaks stored values.
	 */
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}

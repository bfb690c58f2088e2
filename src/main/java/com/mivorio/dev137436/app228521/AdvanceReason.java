package com.mivorio.dev137436.app228521;

/**
 * Why a playlist moves to its next track: MANUAL when the user asks for it, COMPLETED when the
 * current track has ended. See {@link Playlist#next(AdvanceReason)}.
 */
enum AdvanceReason {
	/**
	 * skipToNext passes MANUAL and onCompletion passes COMPLETED.
	 */
	MANUAL, COMPLETED
}

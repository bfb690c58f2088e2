package com.mivorio.dev137436.app228521;

/**
 * Kind of player the station screens use.
 */
enum PlayerType {
	/**
	 * This is the only constant, so every non-null PlayerType equals STREAM.
	 */
	STREAM
}

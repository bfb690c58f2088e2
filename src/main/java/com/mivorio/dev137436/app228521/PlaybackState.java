/*
 * The four playback states that AudioService tracks and broadcasts, for example Stopped after an
 * error reset.
 */
package com.mivorio.dev137436.app228521;

enum PlaybackState {
	Stopped, Preparing, Playing, Paused
}

/*
 * Empty interface; MediaPlayerWrapper holds one but invokes nothing on it.
 */
package com.mivorio.dev137436.app228521;

public interface PlayerObserver {}

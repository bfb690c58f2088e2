/*
 * Empty interface; MediaPlayerWrapper keeps a field of this type but calls nothing.
 */
package com.mivorio.dev137436.app228521;

public interface PlayerCallback {}

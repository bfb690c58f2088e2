/*
 * Kind of source the player was given; MediaPlayerWrapper sets NONE and PATH_OR_URL.
 */
package com.mivorio.dev137436.app228521;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}

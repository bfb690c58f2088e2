/*
 * Receives MetadataLoadTask's result on the main thread unless the task was cancelled.
 */
package com.mivorio.dev137436.app228521;

public interface MetadataResultListener {

    void onMetadataLoaded(MetadataResult result);
}

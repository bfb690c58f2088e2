package com.mivorio.dev137436.app228521;

/**
 * Receives the outcome of a metadata load on the main thread.
 */
public interface MetadataListener2 {

    void onMetadataLoaded(MetadataResult result);
}

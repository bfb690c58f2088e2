package com.mivorio.dev137436.app228521;

import java.util.List;

/**
 * Receives both the previous and replacement lists when a playlist changes.
 */
public interface PlaylistPairListener {

    public void onListsChanged(List oldList, List newList);
}

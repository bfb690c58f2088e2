package com.mivorio.dev137436.app228521;

import java.util.List;

/**
 * Orders the resolved activities in place, given the history records (oldest first).
 */
public interface ActivitySorter {

    /**
     * The activities list is reordered in place; nothing is returned.
     */
    public void onListsChanged(List activities, List historicalRecords);
}

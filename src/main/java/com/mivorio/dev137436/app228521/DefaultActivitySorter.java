/*
 * Ranks activities by how often and how recently each was chosen. History is walked from newest to
 * oldest, and each matching record adds its weight times a factor that shrinks by 5% per match.
 * The list is then sorted in place by the resulting weights.
 */
package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums the weights of each activity's history records, the newest counting most, and sorts the
 * activities by that sum.
 */
final class DefaultActivitySorter implements ActivitySorter {

    private static final float WEIGHT_DECAY_COEFFICIENT = 0.95F;
    private final Map activityMap = new HashMap();

    DefaultActivitySorter(ActivityHistoryModel model) {
    }

    @Override
    public void onListsChanged(List activities, List historicalRecords) {
        activityMap.clear();
        for (int i = 0; i < activities.size(); i++) {
            ActivityResolveInfo activity = (ActivityResolveInfo) activities.get(i);
            // The weight is reset so that sums from an earlier call don't carry over.
            activity.weight = 0.0F;
            ActivityInfo info = activity.resolveInfo.activityInfo;
            activityMap.put(new ComponentName(info.packageName, info.name), activity);
        }

        float nextRecordWeight = 1.0F;
        for (int i = historicalRecords.size() - 1; i >= 0; i--) {
            HistoricalRecord record = (HistoricalRecord) historicalRecords.get(i);
            ActivityResolveInfo activity = (ActivityResolveInfo) activityMap.get(record.activity);
            if (activity != null) {
                activity.weight += record.weight * nextRecordWeight;
                // The factor shrinks only on a match: for records A, B, A (newest last, weight 1
                // each), A gets 1 + 0.9025 and B gets 0.95.
                nextRecordWeight *= WEIGHT_DECAY_COEFFICIENT;
            }
        }
        Collections.sort(activities);
    }
}

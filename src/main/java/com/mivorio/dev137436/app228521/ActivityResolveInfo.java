package com.mivorio.dev137436.app228521;

import android.content.pm.ResolveInfo;

/**
 * A resolved activity with the weight its history gives it; heavier ones sort first.
 */
final class ActivityResolveInfo implements Comparable {

    final ResolveInfo resolveInfo;
    float weight;

    ActivityResolveInfo(ActivityHistoryModel model, ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(Object another) {
        // The arguments are reversed so a higher weight sorts first; Float.compare ranks NaN
        // highest.
        return Float.compare(((ActivityResolveInfo) another).weight, weight);
    }
}

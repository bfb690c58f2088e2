/*
 * Keeps one shared model per history file name. The model lists the activities that resolve an
 * intent and records which of them the user picks. getInstance creates the model and queues a
 * background read of the history file. Each added record trims the history to its size cap, queues
 * a background write, and re-sorts the activities through the sorter before telling
 * DataSetObservable observers. setIntent fills the activity list before chooseActivity and
 * setDefaultActivity can index into it; those two turn a pick into a weighted history record.
 */
package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistoryModel extends DataSetObservable {
    static final String TAG = ActivityHistoryModel.class.getSimpleName();
    /**
     * Guards the instances map so that two callers asking for the same file name get the same
     * model.
     */
    private static final Object INSTANCES_LOCK = new Object();
    /**
     * Keyed by the name as passed to getInstance, before any .xml suffix is added.
     */
    private static final Map instances = new HashMap();
    /**
     * Guards activities, historicalRecords and the history flags; getInstance and
     * addHistoricalRecord nest on it.
     */
    final Object lock = new Object();
    private final List activities = new ArrayList();
    /**
     * Oldest record first, which is why pruneHistory removes from index 0.
     */
    final List historicalRecords = new ArrayList();
    private ActivitySorter activitySorter;
    private Intent intent;
    private int historySize;
    private OnChooseActivityListener chooseListener;
    /**
     * True while a read may be queued; getInstance clears it when it queues one, and
     * addHistoricalRecord sets it again when it queues a write.
     */
    private boolean historyPending;
    private boolean historyRead;
    /**
     * True when the records differ from what was last queued for writing; addHistoricalRecord
     * clears it as it queues a write.
     */
    boolean historyChanged;
    final Context context;
    final String fileName;
    final Handler handler;
    /**
     * One static single thread shared by every model, so reads and writes run one at a time in the
     * order they were queued.
     */
    private static final Executor persistExecutor = Executors.newSingleThreadExecutor();

    private ActivityHistoryModel(Context context, String fileName) {
        activitySorter = new DefaultActivitySorter(this);
        // Cap that pruneHistory trims the record list down to.
        historySize = 50;
        historyPending = true;
        historyRead = false;
        historyChanged = true;
        // Handler() binds to the looper of the thread running the constructor, so the first
        // getInstance call for a name needs a thread with a looper.
        handler = new Handler();
        // The model lives on in a static map, so it keeps the application context rather than the
        // caller's.
        this.context = context.getApplicationContext();
        // Example: "history" becomes "history.xml", while "history.xml", null and "" are kept as
        // given.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            this.fileName = fileName + ".xml";
        } else {
            this.fileName = fileName;
        }
    }

    public static ActivityHistoryModel getInstance(Context context, String historyFileName) {
        synchronized (INSTANCES_LOCK) {
            ActivityHistoryModel result = (ActivityHistoryModel) instances.get(historyFileName);
            if (result == null) {
                result = new ActivityHistoryModel(context, historyFileName);
                instances.put(historyFileName, result);
            }
            synchronized (result.lock) {
                // Both flags start true, so the first call for a name queues the read; once a
                // write has been queued, historyChanged is false and a later call queues no second
                // read.
                if (result.historyPending && result.historyChanged) {
                    result.historyPending = false;
                    result.historyRead = true;
                    if (!TextUtils.isEmpty(result.fileName)) {
                        // With an empty name nothing is read, yet historyRead is already set, so
                        // records can still be added.
                        persistExecutor.execute(new HistoryReadTask(result));
                    }
                }
            }

            return result;
        }
    }

    /**
     * Returns whether the list accepted the record; only then does it trim, queue a write and
     * notify.
     */
    private boolean addHistoricalRecord(HistoricalRecord record) {
        synchronized (lock) {
            boolean result = historicalRecords.add(record);
            if (result) {
                historyChanged = true;
                pruneHistory();
                // Reentrant, since this thread already holds lock.
                synchronized (lock) {
                    // historyRead is set by getInstance when it queues the first read.
                    if (!historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    if (historyChanged) {
                        historyChanged = false;
                        historyPending = true;
                        if (!TextUtils.isEmpty(this.fileName)) {
                            persistExecutor.execute(new HistoryWriteTask(this));
                        }
                    }
                }
                notifyModelChanged();
                return result;
            } else {
                return result;
            }
        }
    }

    /**
     * The sorter reorders activities against a read-only view of the history; with no sorter or no
     * activities nothing is sorted and no observer is told.
     */
    final void notifyModelChanged() {
        synchronized (lock) {
            if (activitySorter != null) {
                if (!activities.isEmpty()) {
                    activitySorter.onListsChanged(activities, Collections.unmodifiableList(historicalRecords));
                    notifyChanged();
                }
            }
        }
    }

    final void pruneHistory() {
        // Example: 53 records against a cap of 50 gives an overflow of 3, and the three oldest are
        // removed.
        int overflow = historicalRecords.size() - this.historySize;
        if (overflow > 0) {
            this.historyChanged = true;
            for (int i = 0; i < overflow; i++) {
                historicalRecords.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        synchronized (lock) {
            return activities.size();
        }
    }

    /**
     * Matches by reference, not equals, so only ResolveInfo objects taken from this model are
     * found; returns -1 otherwise.
     */
    public final int findActivityIndex(ResolveInfo activity) {
        List activities = this.activities;
        int activityCount = activities.size();

        for (int i = 0; i < activityCount; i++) {
            ActivityResolveInfo currentActivity = (ActivityResolveInfo) activities.get(i);
            if (currentActivity.resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int i) {
        synchronized (lock) {
            return ((ActivityResolveInfo) activities.get(i)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (lock) {
            // Passing the same intent object again keeps the list and sends no notification.
            if (this.intent != intent) {
                this.intent = intent;
                activities.clear();
                if (this.intent != null) {
                    List resolveInfoList = context.getPackageManager()
                            .queryIntentActivities(this.intent, 0);
                    int resolveInfoCount = resolveInfoList.size();

                    for (int i = 0; i < resolveInfoCount; i++) {
                        ResolveInfo resolveInfo = (ResolveInfo) resolveInfoList.get(i);
                        activities.add(new ActivityResolveInfo(this, resolveInfo));
                    }
                    // If nothing resolves the intent, the list stays empty and notifyModelChanged
                    // stays silent.
                    notifyModelChanged();
                } else {
                    // A null intent skips the sorter, so observers are told directly that the list
                    // was emptied.
                    notifyChanged();
                }
            }
        }
    }

    public final void setOnChooseListener(OnChooseActivityListener listener) {
        chooseListener = listener;
    }

    /**
     * Builds an explicit copy of the intent aimed at the chosen activity and records the pick with
     * weight 1. A listener that returns true takes over instead, so null is returned and nothing
     * is recorded.
     */
    public final Intent chooseActivity(int i) {
        ActivityResolveInfo group = (ActivityResolveInfo) activities.get(i);
        ComponentName chosenName = new ComponentName(group.resolveInfo.activityInfo.packageName,
                group.resolveInfo.activityInfo.name);
        // Copying keeps the model's own intent free of the component.
        Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(chosenName);
        if (chooseListener != null) {
            if (chooseListener.onChooseActivity()) {
                return null;
            }
        }
        addHistoricalRecord(new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0F));
        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            // Index 0 is whatever the sorter placed first; null comes back when nothing resolves
            // the intent.
            if (!activities.isEmpty()) {
                ActivityResolveInfo activity = (ActivityResolveInfo) activities.get(0);
                return activity.resolveInfo;
            }
        }
        return null;
    }

    public final void setDefaultActivity(int i) {
        ActivityResolveInfo newDefaultActivity = (ActivityResolveInfo) activities.get(i);
        ActivityResolveInfo oldDefaultActivity = (ActivityResolveInfo) activities.get(0);
        float weight;
        if (oldDefaultActivity != null) {
            // The weight is the gap to the current first activity plus 5; e.g. old weight 4 and
            // chosen weight 1 give 4 - 1 + 5 = 8.
            weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0F;
        } else {
            // A null entry at index 0 gets a plain weight of 1.
            weight = 1.0F;
        }

        addHistoricalRecord(new HistoricalRecord(
                new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName,
                        newDefaultActivity.resolveInfo.activityInfo.name),
                System.currentTimeMillis(), weight));
    }
}

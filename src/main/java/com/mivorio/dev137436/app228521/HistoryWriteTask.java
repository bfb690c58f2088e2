/*
 * Saves the model's history as an XML document of historical-record elements, each carrying the
 * component's flattened name, its time and its weight. The list is copied under the model's lock
 * and the copy is serialized outside the lock. HistoryReadTask parses the file back using these
 * same tag and attribute names.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a snapshot of the model's history records, oldest first, to its history file.
 */
final class HistoryWriteTask implements Runnable {

    /**
     * HistoryReadTask uses these names too, so a change here must be matched there, and files
     * written earlier would no longer be read back.
     */
    static final String TAG_HISTORICAL_RECORDS = "historical-records";
    static final String TAG_HISTORICAL_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";
    final ActivityHistoryModel model;

    HistoryWriteTask(ActivityHistoryModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        List records;
        synchronized (model.lock) {
            // Copying the list lets serialization run without holding the lock while other threads
            // keep adding records.
            records = new ArrayList(model.historicalRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file with this full snapshot.
            out = model.context.openFileOutput(model.fileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_HISTORICAL_RECORDS);
            for (int i = 0; i < records.size(); i++) {
                HistoricalRecord record = (HistoricalRecord) records.get(i);
                serializer.startTag(null, TAG_HISTORICAL_RECORD);
                serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, TAG_HISTORICAL_RECORD);
            }
            serializer.endTag(null, TAG_HISTORICAL_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityHistoryModel.TAG, "Error writing historical records file: " + model.fileName, e);
        } finally {
            // out stays null when openFileOutput itself throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Nothing more to do.
                }
            }
        }
    }
}

/*
 * Loads saved activity choices from the model's private file and merges them into its in-memory
 * history. Each historical-record element becomes a record built from its activity, time and
 * weight attributes. The whole list is inserted at the front under the model's lock, so records
 * already added in memory stay after the older ones from disk. Pruning then runs under the lock on
 * the model's handler, followed by the change notification.
 */
package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file and puts its records before any added since; pruning and
 * re-sorting then run on the model's handler.
 */
final class HistoryReadTask implements Runnable {

    final ActivityHistoryModel model;

    HistoryReadTask(ActivityHistoryModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.fileName);
        } catch (FileNotFoundException e) {
            // No choice has been recorded yet.
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            List readRecords = new ArrayList();
            // Only start tags named historical-record are read; the enclosing historical-records
            // tag and every other event are skipped.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG
                        && HistoryWriteTask.TAG_HISTORICAL_RECORD.equals(parser.getName())) {
                    readRecords.add(new HistoricalRecord(
                            ComponentName.unflattenFromString(
                                    parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_ACTIVITY)),
                            Long.parseLong(parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_WEIGHT))));
                }
            }
            // Records are added only after the whole file has parsed, so a parse error leaves the
            // history unchanged.
            synchronized (model.lock) {
                model.historicalRecords.addAll(0, readRecords);
            }
            model.handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (model.lock) {
                        model.pruneHistory();
                    }
                    model.notifyModelChanged();
                }
            });
        } catch (XmlPullParserException e) {
            Log.e(ActivityHistoryModel.TAG, "Error reading historical records file: " + model.fileName, e);
        } catch (IOException e) {
            Log.e(ActivityHistoryModel.TAG, "Error reading historical records file: " + model.fileName, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // Nothing more to do.
            }
        }
    }
}

/*
 * Keeps analytics events as one JSON array string in preferences. `queue` reads the stored array,
 * appends one event and writes the whole array back. `syncEvents` writes each stored event to the
 * device log under the tag Analytics and then clears the key. Both are synchronized on the class,
 * so a queue cannot fall between a sync's read and its clear and be lost.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;
import android.util.Log;

import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.vodentertainer.AppClass;

import org.json.JSONArray;
import org.json.JSONObject;

/** The one queue of analytics events, kept in preferences until it is handed to the device log. */
public class AnalyticsEventHandler {

    private static final String QUEUE_KEY = "analytics_event_queue";

    static synchronized void queue(Context context, JSONObject event) {
        try {
            String queued = PrefsUtils.getString(context, QUEUE_KEY);
            // A missing key starts a new array. A stored string that is not a JSON array throws
            // here, and the new event is not stored.
            JSONArray events = queued == null ? new JSONArray() : new JSONArray(queued);
            events.put(event);
            PrefsUtils.put(context, QUEUE_KEY, events);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void syncEvents(boolean force) {
        syncEvents(AppClass.getAppContext(), force);
    }

    /** Sends and empties the queue when online or forced. */
    public static synchronized void syncEvents(Context context, boolean force) {
        // Unforced and offline, nothing is logged and the queue stays as it is.
        if (!force && !NetworkUtils.isOnline(context)) {
            return;
        }
        try {
            String queued = PrefsUtils.getString(context, QUEUE_KEY);
            if (queued != null) {
                JSONArray events = new JSONArray(queued);
                for (int i = 0; i < events.length(); i++) {
                    Log.i("Analytics", String.valueOf(events.get(i)));
                }
                // Null replaces the queue, which `queue` then reads as an empty array.
                PrefsUtils.put(context, QUEUE_KEY, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds each event as a JSON object holding the category, the action and the current time in
 * milliseconds. The label and data are added only when they are not null. The event is handed to
 * `AnalyticsEventHandler.queue`, and with `sendNow` an unforced sync follows, which does nothing
 * offline.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** Puts JSON events on the analytics queue; sendNow syncs it at once. */
public class AnalyticsEventJsonHandler {

    public static void logEvent(Context context, String category, String action, boolean sendNow) {
        logEvent(context, category, action, sendNow, null, null);
    }

    public static void logEvent(Context context, String category, String action, String jsonPayload, boolean sendNow) {
        try {
            // A payload that is not valid JSON throws here, so no event is queued and no sync is
            // asked for.
            queue(context, category, action, null, new JSONObject(jsonPayload), sendNow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(Context context, String category, String action, boolean sendNow, String label, Map<String, String> extras) {
        // Each extras entry becomes a string field of the data object.
        queue(context, category, action, label, extras == null ? null : new JSONObject(extras), sendNow);
    }

    private static void queue(Context context, String category, String action, String label, JSONObject data, boolean sendNow) {
        try {
            JSONObject event = new JSONObject().put("category", category).put("action", action).put("time", System.currentTimeMillis());
            event.putOpt("label", label);
            event.putOpt("data", data);
            AnalyticsEventHandler.queue(context, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sync is asked for even when building or queuing this event failed, so older queued
        // events can still go out.
        if (sendNow) {
            AnalyticsEventHandler.syncEvents(context, false);
        }
    }
}

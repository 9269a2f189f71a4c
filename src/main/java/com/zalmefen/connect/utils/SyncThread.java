/*
 * Runs a non-forced sync of the queued analytics events on its own thread, then calls onDone if
 * one was given.
 */
package com.zalmefen.connect.utils;

import android.content.Context;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventHandler;

/** Sends the pending analytics events, then runs onDone when one is given. */
public class SyncThread extends Thread {

    private final Context context;
    private final Runnable onDone;

    public SyncThread(Context context, Runnable onDone) {
        this.context = context;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        AnalyticsEventHandler.syncEvents(context, false);
        if (onDone != null) {
            // onDone runs on this background thread, after the sync call returns.
            onDone.run();
        }
    }
}

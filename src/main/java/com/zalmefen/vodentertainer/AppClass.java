/*
 * Keeps the application context in a static field, for code that has no Context of its own, and
 * starts the connectivity monitor when the app is created. It also logs the completed-login event
 * and starts a background analytics sync when the home screen resumes.
 */
package com.zalmefen.vodentertainer;

import android.app.Application;
import android.content.Context;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.utils.ConnectivityMonitor;
import com.zalmefen.connect.utils.SyncThread;

public class AppClass extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context must be stored before ConnectivityMonitor.start runs, because start reads it
        // through getAppContext and returns early on null.
        appContext = getApplicationContext();
        ConnectivityMonitor.start();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void onLoginCompleted() {
        AnalyticsEventJsonHandler.logEvent(appContext, "Login", "completed", true);
    }

    public static void onHomeResumed() {
        // A null onDone means nothing runs after the sync.
        new SyncThread(appContext, null).start();
    }
}

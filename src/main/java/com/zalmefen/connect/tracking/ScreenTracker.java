/*
 * Records a screen view as an analytics event in the "Screen view" group, using the application
 * context, the screen name, its category and any extra values.
 */
package com.zalmefen.connect.tracking;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.vodentertainer.AppClass;

import java.util.Map;

public class ScreenTracker {

    public static void trackScreen(String name, String category, Map<String, String> extras) {
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Screen view", name, false, category, extras);
    }
}

/*
 * Records events under the category GTM, with the title as the label, using the application
 * context. `trackEvent` only queues its event, while `trackExitEvent` also asks for an unforced
 * sync.
 */
package com.zalmefen.connect.gamification.controller.gtm;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.vodentertainer.AppClass;

public class GtmTracker {

    public static void trackEvent(String title, String action) {
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "GTM", action, false, title, null);
    }

    /** The app is closing, so the event is sent at once. */
    public static void trackExitEvent(String title, String action) {
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "GTM", action, true, title, null);
    }
}

/*
 * Stand-in for the engagement (push) SDK, which no registry serves. It receives no pushes: it reads the push
 * payload that an intent carries and reports a deep link in it once, then marks the intent, so a later start
 * with the same intent opens nothing.
 */
package com.engagement.manager;

import android.content.Intent;
import android.os.Bundle;

import com.engagement.listeners.DeepLinkListener;
import com.engagement.listeners.EngagementCallbacks;

public class EngagementManager {

    public static final String PAYLOAD_IN_KILL_STATE = "engagement_push_notification_data_payload_in_kill_state";
    public static final String DEEPLINK = "deeplink";
    private static final String OPENED = "engagement_push_opened";
    private static EngagementManager instance;

    public static synchronized EngagementManager getInstance() {
        if (instance == null) {
            instance = new EngagementManager();
        }
        return instance;
    }

    public void start(Intent intent, DeepLinkListener deepLinkListener, EngagementCallbacks callbacks) {
        if (intent == null || intent.getExtras() == null || intent.getBooleanExtra(OPENED, false)) {
            return;
        }
        Bundle payload = intent.getBundleExtra(PAYLOAD_IN_KILL_STATE);
        if (payload == null) {
            payload = intent.getExtras();
        }
        String deeplink = payload.getString(DEEPLINK);
        if (deeplink != null) {
            intent.putExtra(OPENED, true);
            callbacks.onPushOpened(payload);
            deepLinkListener.onDeepLink(deeplink);
        }
    }
}

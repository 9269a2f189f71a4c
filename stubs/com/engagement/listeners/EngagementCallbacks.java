/* Stand-in for the engagement (push) SDK's push callbacks, which no registry serves. */
package com.engagement.listeners;

import android.os.Bundle;

import java.util.Map;

public interface EngagementCallbacks {
    void onPushReceived(Bundle bundle);

    void onPushDataReceived(Map<String, String> customPayload);

    void onPushOpened(Bundle bundle);

    void onPushDataOpened(Map<String, String> payload);
}

/*
 * Reads the stored user and passes its id or its email to the AppsFlyer SDK instance. With no
 * signed-in user, neither method does anything. A field missing from the user is passed as an
 * empty string.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.zalmefen.connect.common.UserSession;

import org.json.JSONObject;

/** Gives the signed-in user to AppsFlyer. */
public class AppFlyerAnalyticHandler {

    public static void setCustomerId(Context context) {
        JSONObject user = UserSession.getUser(context);
        if (user != null) {
            AppsFlyerLib.getInstance().setCustomerUserId(user.optString("id"));
        }
    }

    public static void setUserEmail(Context context) {
        JSONObject user = UserSession.getUser(context);
        if (user != null) {
            AppsFlyerLib.getInstance().setUserEmails(user.optString("email"));
        }
    }
}

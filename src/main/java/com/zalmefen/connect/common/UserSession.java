/*
 * Stores the signed-in user as JSON and the token as a separate string, each under a fixed
 * preference key. `getUser` parses the stored JSON on every call, so callers get a fresh object,
 * and changes to it are not written back.
 */
package com.zalmefen.connect.common;

import android.content.Context;

import com.zalmefen.connect.utils.PrefsUtils;

import org.json.JSONObject;

/** The signed-in user and token, kept in the app's preferences. */
public class UserSession {

    private static final String USER_KEY = "user";
    private static final String TOKEN_KEY = "user_token";

    public static void saveUser(Context context, JSONObject user, String token) {
        PrefsUtils.put(context, USER_KEY, user);
        PrefsUtils.put(context, TOKEN_KEY, token);
    }

    /** Null when no user is signed in. */
    public static JSONObject getUser(Context context) {
        try {
            String user = PrefsUtils.getString(context, USER_KEY);
            // A stored value that is not valid JSON is treated the same as no user.
            return user == null ? null : new JSONObject(user);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getUserName(Context context) {
        JSONObject user = getUser(context);
        // A user without a name gives an empty string, not null.
        return user == null ? null : user.optString("name");
    }

    /** "" when there is none. */
    public static String getUserToken(Context context) {
        String token = PrefsUtils.getString(context, TOKEN_KEY);
        // Callers can use the result directly without a null check.
        return token == null ? "" : token;
    }

    public static String getPreference(Context context, String key) {
        // Reads any preference key, not only the session's own two.
        return PrefsUtils.getString(context, key);
    }
}

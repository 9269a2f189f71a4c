/*
 * Reads and writes string values in one private preference file, shared by the whole app.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preference store; values are kept as text. */
public class PrefsUtils {

    private static final String PREFS_NAME = "zalmefen_prefs";

    private static SharedPreferences getPrefs(Context context) {
        // Going through the application context means any Context passed in reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    /** A null value removes the key. */
    public static void put(Context context, String key, Object value) {
        if (value == null) {
            getPrefs(context).edit().remove(key).apply();
        } else {
            // Every value is stored as its String.valueOf text, so putting 3 stores "3", which
            // getString returns as text.
            getPrefs(context).edit().putString(key, String.valueOf(value)).apply();
        }
    }
}

/*
 * Reads the unread count that is stored as a string in preferences and applies it to the launcher
 * icon through ShortcutBadger.
 */
package com.zalmefen.connect.common;

import android.content.Context;

import com.zalmefen.connect.utils.PrefsUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/** The launcher badge, which shows the stored count of unread notifications. */
public class AppBadgeUtils {

    public static int getBadgeCount(Context context) {
        try {
            // A missing or non-numeric stored value makes parsing throw, and the count is then 0.
            return Integer.parseInt(PrefsUtils.getString(context, "appboy_notification_badge_count"));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

    public static void refreshBadge(Context context) {
        setBadgeCount(context, getBadgeCount(context));
    }
}

/*
 * Maps a category, given either as its link host string or as its display name, onto one of five
 * fixed display names. It also opens the login screen.
 */
package com.zalmefen.connect.common;

import android.content.Context;
import android.content.Intent;

import com.zalmefen.connect.credentials.ActivityLogin;
import com.zalmefen.vodentertainer.R;

public class CategoryUtils {

    /**
     * The host resources and the names are paired by index, so both arrays must keep the same
     * order and length; the loop counts over the names.
     */
    private static final int[] CATEGORY_HOSTS = {R.string.food_cat_deeplink, R.string.beauty_cat_deeplink,
            R.string.leisure_cat_deeplink, R.string.service_cat_deeplink, R.string.hotal_cat_deeplink};
    private static final String[] CATEGORY_NAMES = {"Restaurants and Bars", "Beauty", "Leisure", "Services", "Travel"};

    /** A category host or name, in any case, to its category name; anything else stays as it is. */
    public static String resolveCategory(Context context, String category) {
        if (category == null) {
            return null;
        }
        for (int i = 0; i < CATEGORY_NAMES.length; i++) {
            // For example, "beauty" matches the second pair and returns "Beauty". Text that
            // matches no pair is returned unchanged.
            if (category.equalsIgnoreCase(context.getString(CATEGORY_HOSTS[i])) || category.equalsIgnoreCase(CATEGORY_NAMES[i])) {
                return CATEGORY_NAMES[i];
            }
        }
        return category;
    }

    public static void showLoginPrompt(Context context) {
        context.startActivity(new Intent(context, ActivityLogin.class));
    }
}

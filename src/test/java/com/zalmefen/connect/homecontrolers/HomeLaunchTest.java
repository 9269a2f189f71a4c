/*
 * Checks a signed-in plain launch: the five bottom tabs appear in their fixed order and are
 * visible, and the home fragment is on top with the category list.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.zalmefen.vodentertainer.R;

import org.junit.Test;

public class HomeLaunchTest extends HomeTestBase {

    @Test
    public void launchesSignedInWithTheTabsInOrderAndTheHomeFragment() throws Exception {
        signIn();
        launch(null);
        TabLayout tabs = activity.findViewById(R.id.tabs_bottom_home);
        int[] order = {R.id.tab_home, R.id.tab_notification, R.id.tab_favourite, R.id.tab_profile, R.id.tab_products};
        assertEquals(order.length, tabs.getTabCount());
        for (int i = 0; i < order.length; i++) {
            // Tab tags hold resource ids, so the order is checked against the ids in order.
            assertEquals(order[i], tabs.getTabAt(i).getTag());
        }
        assertTrue(top() instanceof HomeFragment);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // "Restaurants and Bars" is the title for the food category, which is the first row of the
        // home list.
        assertTrue(items(top()).contains("Restaurants and Bars"));
    }
}

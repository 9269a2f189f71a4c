/*
 * Drives the bottom tabs, the unread badge and the account, page and product links of a signed-in
 * home activity. Each step selects a tab or delivers a link host, then checks which fragment is on
 * top, its title and items, the dialog text, the started browser intent or the analytics. The
 * expected names, prices and titles come from the home data the tests run with, which
 * HomeController.getHomeData() exposes.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalmefen.connect.favourites.FavouritesFragment;
import com.zalmefen.connect.notifications.NotificationsFragment;
import com.zalmefen.connect.productssection.ProductsFragment;
import com.zalmefen.connect.userprofile.UserProfileFragment;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.vodentertainer.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class TabsAndAccountLinksTest extends HomeTestBase {

    /**
     * Selects a tab by position, then calls idle(0) before top() so that work posted by the
     * selection has run before the front fragment is read.
     */
    private Fragment selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs_bottom_home)).getTabAt(position).select();
        idle(0);
        return top();
    }

    private View unread() {
        return activity.findViewById(R.id.unReadNotificationCountTextView);
    }

    @Test
    public void eachTabOpensItsScreenOnce() throws Exception {
        signInAndLaunch();
        // Tab positions used here: 1 is notifications (four items), 2 is favourites, 3 is the
        // profile (titled with the user name), 4 is the products list.
        assertEquals(4, items(selectTab(1)).size());
        assertTrue(top() instanceof NotificationsFragment);
        assertEquals(Arrays.asList("Grill House", "Glow Spa"), items(selectTab(2)));
        assertEquals("Sara", title(selectTab(3)));
        assertEquals("Gold member", items(top()).get(0));
        assertEquals(Arrays.asList("Gold Membership - 199", "Family Add-on - 99", "Spa Voucher - 50"), items(selectTab(4)));
        // Coming back to tab 2 must return the same fragment, and the manager must hold exactly
        // one FavouritesFragment, so tabs are expected to reuse their fragments rather than add
        // new ones.
        Fragment favourites = selectTab(2);
        assertEquals(favourites, activity.findFragment(FavouritesFragment.class.getName()));
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            count += fragment instanceof FavouritesFragment ? 1 : 0;
        }
        assertEquals(1, count);
    }

    @Test
    public void unreadBadgeShowsTheStoredCountAndHidesOnTheNotificationsTab() throws Exception {
        // The badge count is read from the preference at launch: 3 shows as the text "3".
        PrefsUtils.put(app(), "appboy_notification_badge_count", 3);
        signInAndLaunch();
        assertEquals(View.VISIBLE, unread().getVisibility());
        assertEquals("3", ((android.widget.TextView) unread()).getText().toString());
        selectTab(1);
        // On the notifications tab the badge is INVISIBLE, not GONE, and a resume refresh must not
        // bring it back while that tab is up.
        assertEquals(View.INVISIBLE, unread().getVisibility());
        activity.onResumeRefresh();
        assertEquals(View.INVISIBLE, unread().getVisibility());
    }

    @Test
    public void accountLinksOpenTheirTabsAndDialogs() throws Exception {
        signInAndLaunch();
        deliver("favourites");
        assertTrue(top() instanceof FavouritesFragment);
        deliver("notifications");
        assertTrue(top() instanceof NotificationsFragment);
        // "smiles" and "friends" open profile sub-tabs with those titles, while "savings" and
        // "mystatus" open the profile titled with the user name.
        String[][] profileLinks = {{"smiles", "Smiles"}, {"friends", "Friends"}, {"savings", "Sara"}, {"mystatus", "Sara"}};
        for (String[] link : profileLinks) {
            deliver(link[0]);
            assertEquals(link[1], title(top()));
        }
        // These hosts show dialogs instead of fragments: the user's details, the wallet balance
        // and voucher, the purchase list, and for "pings" a list dialog read through its adapter.
        deliver("myinfo");
        assertEquals("Sara\nsara@example.com", dialogMessage());
        deliver("wallet");
        assertEquals("Balance: 75 AED\nVoucher: Spa Voucher", dialogMessage());
        deliver("purchasehistory");
        assertTrue(dialogMessage().startsWith("Gold Membership - 199 AED"));
        deliver("pings");
        AlertDialog pings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sara pinged you", pings.getListView().getAdapter().getItem(0));
    }

    @Test
    public void profileTabKeepsItsSubTab() throws Exception {
        signInAndLaunch();
        deliver("smiles");
        selectTab(0);
        // After "smiles" and a trip to tab 0, the profile tab must still show the Smiles sub-tab.
        assertEquals("Smiles", title(selectTab(3)));
    }

    @Test
    public void pageLinksOpenTheBrowser() throws Exception {
        signInAndLaunch();
        // Each host maps to a fixed URI, except "social", which opens its url parameter as it
        // stands.
        String[][] pages = {{"eula", "https://www.zalmefen.com/eula"}, {"ruleofuse", "https://www.zalmefen.com/rules-of-use"},
                {"instruction", "https://www.zalmefen.com/instructions"}, {"help", "https://www.zalmefen.com/help"},
                {"rateapp", "market://details?id=com.zalmefen.vodentertainer"}, {"social?url=https://example.com/p", "https://example.com/p"}};
        for (String[] page : pages) {
            deliver(page[0]);
            assertEquals(page[1], started().getDataString());
        }
        // "social" without a url parameter starts nothing and shows a toast instead.
        deliver("social");
        assertNull(started());
        assertEquals("No link to open", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productLinksFilterTheOneProductsScreen() throws Exception {
        signInAndLaunch();
        // productdetail with id=p1 keeps the host as the title and shows only that product.
        deliver("productdetail?id=p1");
        assertEquals("productdetail", title(top()));
        assertEquals(Arrays.asList("Gold Membership - 199"), items(top()));
        deliver("productslist?category=membership");
        assertEquals(Arrays.asList("Gold Membership - 199", "Family Add-on - 99"), items(top()));
        activity.onBackPressed();
        assertTrue(top() instanceof ProductsFragment);
        // The product is added to the live home data; after the refresh, 3 items means the
        // membership filter still holds (Gold, Family and Gift), whereas an unfiltered list would
        // give 4 with Spa Voucher, and the p1 detail filter would give 1.
        HomeController.getHomeData().getJSONArray("products").put(new JSONObject().put("name", "Gift").put("category", "membership"));
        activity.onResumeRefresh();
        assertEquals(3, items(top()).size());
    }

    @Test
    public void parseProductUriGivesTheHostAndParameters() throws Exception {
        signInAndLaunch();
        HomeController homeController = new HomeController(activity);
        // A null URI gives null; otherwise the JSON text carries the host under "screen" and each
        // query parameter as a string, so checkout?id=p2&qty=1 gives screen "checkout", id "p2"
        // and qty "1".
        assertNull(homeController.parseProductUri(null));
        JSONObject json = new JSONObject(homeController.parseProductUri(link("checkout?id=p2&qty=1").getData()));
        assertEquals("checkout", json.getString("screen"));
        assertEquals("p2", json.getString("id"));
        assertEquals("1", json.getString("qty"));
    }

    @Test
    public void linksThatOpenTheHomeScreenAreLogged() throws Exception {
        signIn();
        launch(link("favourites"));
        assertTrue(analytics().contains("\"category\":\"Deeplink\",\"action\":\"favourites\""));
        // Of these links only the one the activity was launched with may log a Deeplink event;
        // "open" and "ninedigitkey" delivered later must not.
        deliver("open");
        deliver("ninedigitkey?vip_key=1");
        assertFalse(analytics().contains("\"category\":\"Deeplink\",\"action\":\"open\""));
        assertFalse(analytics().contains("\"category\":\"Deeplink\",\"action\":\"ninedigitkey\""));
    }
}

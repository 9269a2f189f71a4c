/*
 * Drives the home screen through deep links, taps, tab changes, search and back presses, and
 * checks the fragment left on top by its class, title and rows. It covers category and offer links
 * with their query filters, the mapping from link host to category name, the merchant-detail
 * screen, search as the user types, and how the home tab and the back button return to the root
 * list.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmefen.connect.common.CategoryUtils;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.OffersFragment;
import com.zalmefen.connect.offerstabs.OffersListFragment;
import com.zalmefen.connect.offerstabs.OffersTabFragment;
import com.zalmefen.connect.searchs.SearchFragment;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.vodentertainer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class OffersLinksTest extends HomeTestBase {

    private void assertTop(Class<?> type, String title, String... items) {
        // The rows must match exactly and in order, so any row that is added, missing or out of
        // place fails.
        assertEquals(type, top().getClass());
        assertEquals(title, title(top()));
        assertEquals(Arrays.asList(items), items(top()));
    }

    private TabLayout tabs() {
        return (TabLayout) activity.findViewById(R.id.tabs_bottom_home);
    }

    @Test
    public void tappingACategoryOpensItsOffers() throws Exception {
        signInAndLaunch();
        assertTrue(tabs().getTabAt(0).isSelected());
        ListView list = (ListView) top().getView().findViewById(R.id.lv_items);
        // Position 1 is the second category row, which is "Beauty" in the home list.
        list.performItemClick(list, 1, 1);
        // idle(0) runs the posted fragment transaction, so the offers list is on top before the
        // check.
        idle(0);
        assertTop(OffersListFragment.class, "Beauty", "Half Price Facial - Glow Spa");
    }

    @Test
    public void openCategoryListsTheOffersMatchingEveryFilter() throws Exception {
        signInAndLaunch();
        // Each query filter narrows the result; with category food, offer type NewOffers and
        // country AE, only one offer is left.
        deliver("opencategory?category=food&offer_type=NewOffers&country=AE&code=X");
        assertTop(OffersFragment.class, "Restaurants and Bars", "2 for 1 Burgers - Grill House");
        deliver("opencategory?category=food&country=SA");
        // Dropping the offer type and switching the country to SA leaves two food offers.
        assertTop(OffersFragment.class, "Restaurants and Bars", "Pizza Delivered - Pizza Corner", "Riyadh Brunch - Sky Lounge");
        deliver("opencategory?category=leisure");
        assertTop(OffersFragment.class, "Leisure", "Bowling Night - Strike Zone");
    }

    @Test
    public void categoryHostsOpenThatCategorysOffers() throws Exception {
        signInAndLaunch();
        // Each pair is a link host and the title it should open, for example "hotel" opens
        // "Travel".
        String[][] hosts = {{"beauty", "Beauty"}, {"food", "Restaurants and Bars"}, {"leisure", "Leisure"}, {"service", "Services"}, {"hotel", "Travel"}};
        for (String[] host : hosts) {
            deliver(host[0]);
            assertEquals(OffersListFragment.class, top().getClass());
            assertEquals(host[1], title(top()));
        }
    }

    @Test
    public void resolveCategoryMapsHostsAndKeepsNames() {
        // Hosts are matched without regard to case, a name that is not a known host such as "Spa"
        // comes back unchanged, and null gives null.
        assertEquals("Restaurants and Bars", CategoryUtils.resolveCategory(app(), "FOOD"));
        assertEquals("Services", CategoryUtils.resolveCategory(app(), "service"));
        assertEquals("Travel", CategoryUtils.resolveCategory(app(), "travel"));
        assertEquals("Spa", CategoryUtils.resolveCategory(app(), "Spa"));
        assertNull(CategoryUtils.resolveCategory(app(), null));
    }

    @Test
    public void locationsGetawayAndCategoriesShowHomeLists() throws Exception {
        signInAndLaunch();
        deliver("locations");
        assertTop(HomeFragment.class, "Zalmefen", "Dubai", "Abu Dhabi", "Riyadh");
        deliver("getaway");
        assertTop(HomeFragment.class, "Zalmefen", "Beach Resort Weekend - Palm Resort", "Desert Camp Night - Dune Camp");
        deliver("food");
        deliver("categories");
        // The categories link clears the back stack, including the list that "food" pushed just
        // before it.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTop(HomeFragment.class, "Zalmefen", "Restaurants and Bars", "Beauty", "Leisure", "Services", "Travel");
    }

    @Test
    public void offerHostsOpenTheirSubCategoryWithDefaultCategories() throws Exception {
        signInAndLaunch();
        deliver("alloffers");
        // All six offers are listed, with no category filter applied.
        assertEquals(6, items(top()).size());
        deliver("newoffers?category=beauty");
        assertTop(OffersTabFragment.class, "Beauty", "Half Price Facial - Glow Spa");
        deliver("hotels");
        assertTop(OffersTabFragment.class, "Travel", "Beach Resort Weekend - Palm Resort", "Desert Camp Night - Dune Camp");
        deliver("cheersoffers");
        assertTop(OffersTabFragment.class, "Restaurants and Bars", "Happy Hour - Sky Lounge");
        // Without the "is_user_has_sa_offers" preference, "moresa" leaves the home category list
        // on top; once the preference is "true", the same link opens the SA offers.
        deliver("moresa");
        assertTop(HomeFragment.class, "Zalmefen", "Restaurants and Bars", "Beauty", "Leisure", "Services", "Travel");
        PrefsUtils.put(app(), "is_user_has_sa_offers", "true");
        deliver("moresa");
        assertTop(OffersTabFragment.class, "Restaurants and Bars", "Riyadh Brunch - Sky Lounge");
    }

    @Test
    public void merchantDetailOpensItsOwnScreenUnseenByTheController() throws Exception {
        signInAndLaunch();
        deliver("merchantdetail?id=m1");
        // The merchant detail is its own activity, so it is built from the started intent, not
        // read from the fragment manager.
        Intent detail = started();
        ActivityMerchentDetailContainer screen = Robolectric.buildActivity(ActivityMerchentDetailContainer.class, detail).setup().get();
        ListView list = screen.findViewById(R.id.lv_items);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 for 1 Burgers - Restaurants and Bars", list.getAdapter().getItem(0));
        // No "Deeplink" event is logged for this link.
        assertFalse(analytics().contains("Deeplink"));
    }

    @Test
    public void searchListsMatchingOffersAsTheUserTypes() throws Exception {
        signInAndLaunch();
        deliver("quicksearch");
        // The quick-search list starts with all eleven rows.
        assertEquals(11, items(top()).size());
        activity.openSearch("pizza");
        idle(0);
        // "Buy 2 Get 1 Pasta" is listed because its merchant, and not its name, contains "pizza".
        assertTop(SearchFragment.class, "Search", "Pizza Delivered - Pizza Corner", "Buy 2 Get 1 Pasta - Pizza Corner");
        ((EditText) top().getView().findViewById(R.id.et_search)).setText("GLOW");
        // Setting "GLOW" fires the watcher, which reloads right away, and the lowercased match
        // finds only the Glow Spa offer.
        assertEquals(Arrays.asList("Half Price Facial - Glow Spa"), items(top()));
        assertTrue(analytics().contains("\"action\":\"click_search\",\"time\""));
        // The click_search event carries the query that opened the search, not the text typed
        // later.
        assertTrue(analytics().contains("{\"search_query\":\"pizza\"}"));
    }

    @Test
    public void homeTabShowsTheOffersListAgainAndReselectingPopsToRoot() throws Exception {
        signInAndLaunch();
        deliver("food");
        // Moving to tab 2 and back to tab 0 must bring back the offers list that was open, not the
        // root home list.
        tabs().getTabAt(2).select();
        idle(0);
        tabs().getTabAt(0).select();
        idle(0);
        assertEquals(OffersListFragment.class, top().getClass());
        // A refresh of the home screen also keeps the offers list on top.
        activity.refreshHomeScreen();
        idle(500);
        assertEquals(OffersListFragment.class, top().getClass());
        // Selecting the home tab while it is already selected pops back to HomeFragment.
        tabs().getTabAt(0).select();
        assertEquals(HomeFragment.class, top().getClass());
    }

    @Test
    public void backFromOffersOrSearchReturnsHome() throws Exception {
        signInAndLaunch();
        deliver("alloffers");
        activity.onBackPressed();
        assertEquals(HomeFragment.class, top().getClass());
        activity.openSearch("x");
        idle(0);
        activity.onBackPressed();
        assertEquals(HomeFragment.class, top().getClass());
        // Back from the offers list or from search returns to home with an empty back stack, so
        // the next back press finishes the activity.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

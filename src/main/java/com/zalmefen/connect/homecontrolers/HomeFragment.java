/*
 * Shows one of three lists in the shared list layout, chosen by the `shown` field, under the
 * stored user city or the app name. The show methods set the mode and reload. Only in the
 * categories mode does a tap open a category's offers. Opening goes through the activity as
 * `HomeNavigator`, which replaces this fragment, tags the new one with its class name and adds it
 * to the back stack.
 */
package com.zalmefen.connect.homecontrolers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalmefen.connect.common.ListScreenFragment;
import com.zalmefen.connect.navigation.HomeNavigator;
import com.zalmefen.connect.offerstabs.OffersFragment;
import com.zalmefen.connect.offerstabs.OffersListFragment;
import com.zalmefen.connect.offerstabs.OffersTabFragment;
import com.zalmefen.connect.offerstabs.city.UserCityManager;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.vodentertainer.R;

/** The home tab: the categories (a tap opens one), the locations or the getaway offers, under the user's city. */
public class HomeFragment extends ListScreenFragment {

    /**
     * Display modes kept in `shown`; a new fragment starts with the categories.
     */
    private static final int CATEGORIES = 0;
    private static final int LOCATIONS = 1;
    private static final int GETAWAY = 2;
    private int shown = CATEGORIES;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `super` inflates the layout, finds the views and already calls `load`, so `lvItems` is
        // set by now.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps in the locations and getaway lists do nothing.
                if (shown == CATEGORIES) {
                    openCategory((String) parent.getItemAtPosition(position));
                }
            }
        });
        return view;
    }

    @Override
    protected void load() {
        String city = PrefsUtils.getString(getActivity(), UserCityManager.CITY_KEY);
        // The city is whatever `UserCityManager` last stored; when there is none, the app name is
        // the title.
        String title = city != null ? city : getString(R.string.app_name);
        if (shown == LOCATIONS) {
            show(title, HomeController.getList("locations"));
        } else if (shown == GETAWAY) {
            // Getaway lists the travel offers, each labelled with its name and its merchant.
            show(title, HomeController.labels(HomeController.find("offers", "category", "Travel"), "merchant"));
        } else {
            show(title, HomeController.getList("categories"));
        }
    }

    public void showCategories() {
        shown = CATEGORIES;
        reload();
    }

    public void showLocations() {
        shown = LOCATIONS;
        reload();
    }

    public void showGetaway() {
        shown = GETAWAY;
        reload();
    }

    public void openCategory(String category) {
        // The tapped text becomes the category filter, which is compared with each offer's
        // category in any case.
        open(OffersListFragment.newInstance(category));
    }

    public void openOfferCategory(String category, String subCategory) {
        open(OffersTabFragment.newInstance(category, subCategory));
    }

    public void openCategoryWithFilters(String category, String offerType, String country, String dealCode) {
        // A null filter is not applied, so any of the last three may be left out.
        open(OffersFragment.newInstance(category, offerType, country, dealCode));
    }

    private void open(Fragment fragment) {
        ((HomeNavigator) getActivity()).replaceFragment(fragment, this, fragment.getClass().getName(), true);
    }
}

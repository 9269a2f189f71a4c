/*
 * Keeps four optional filters in the fragment arguments and, on every load, lists the offers that
 * match all the non-null ones, each shown as its name and merchant. `withFilters` is shared with
 * the subclasses so they store their arguments the same way.
 */
package com.zalmefen.connect.offerstabs;

import android.os.Bundle;

import com.zalmefen.connect.common.ListScreenFragment;
import com.zalmefen.connect.homecontrolers.HomeController;

/** The offers that match every filter given: category, type, country and code. */
public class OffersFragment extends ListScreenFragment {

    public static OffersFragment newInstance(String category, String offerType, String country, String dealCode) {
        return withFilters(new OffersFragment(), category, offerType, country, dealCode);
    }

    /**
     * Generic, so each subclass gets its own type back from the call.
     */
    protected static <T extends OffersFragment> T withFilters(T fragment, String category, String offerType, String country, String dealCode) {
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("type", offerType);
        args.putString("country", country);
        args.putString("code", dealCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void load() {
        // Expects arguments set through `withFilters`; a fragment made any other way has none.
        Bundle args = getArguments();
        String category = args.getString("category");
        // Null filters are skipped by `find`, so with none given every offer is shown under the
        // title Offers.
        show(category != null ? category : "Offers", HomeController.labels(HomeController.find("offers", "category", category,
                "type", args.getString("type"), "country", args.getString("country"), "code", args.getString("code")), "merchant"));
    }
}

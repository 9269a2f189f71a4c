/*
 * An `OffersFragment` filtered by category only; the other three filters stay null and so match
 * anything.
 */
package com.zalmefen.connect.offerstabs;

/** One category's offers. */
public class OffersListFragment extends OffersFragment {

    public static OffersListFragment newInstance(String category) {
        return withFilters(new OffersListFragment(), category, null, null, null);
    }
}

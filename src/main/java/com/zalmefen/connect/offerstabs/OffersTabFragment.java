/*
 * An `OffersFragment` filtered by category and type, where the sub-category becomes the type
 * filter.
 */
package com.zalmefen.connect.offerstabs;

/** A category's offers of one sub-category (an offer type); "AllOffers" means all of them. */
public class OffersTabFragment extends OffersFragment {

    public static OffersTabFragment newInstance(String category, String subCategory) {
        // A null type means no type filter, so "alloffers" in any case lists every type.
        return withFilters(new OffersTabFragment(), category, "AllOffers".equalsIgnoreCase(subCategory) ? null : subCategory, null, null);
    }
}

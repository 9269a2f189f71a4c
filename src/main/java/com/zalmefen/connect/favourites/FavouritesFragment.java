/*
 * Shows the strings of the favourites section of the home data, reading the section in full each
 * time `load` runs.
 */
package com.zalmefen.connect.favourites;

import com.zalmefen.connect.common.ListScreenFragment;
import com.zalmefen.connect.homecontrolers.HomeController;

public class FavouritesFragment extends ListScreenFragment {

    public static FavouritesFragment newInstance() {
        return new FavouritesFragment();
    }

    @Override
    protected void load() {
        show("Favourites", HomeController.getList("favourites"));
    }
}

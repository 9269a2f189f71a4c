/*
 * Implemented by the home activity. Fragments cast `getActivity()` to it, so any activity that
 * hosts them must implement it or the cast throws.
 */
package com.zalmefen.connect.navigation;

import android.support.v4.app.Fragment;

/**
 * The home screen's navigation, as its fragments reach it through (HomeNavigator) getActivity(). A
 * fragment's tag is its class name.
 */
public interface HomeNavigator {
    Fragment findFragment(String tagFragmentName);

    void selectTab(int position);

    void replaceFragment(Fragment fragment, Fragment fragmentToBeReplace, String tagFragmentName, boolean addToBackStack);

    void refreshHomeScreen();

    void openSearch(String query);

    void popBackStack();

    void goBackToHome();

    void onHomeReady();

    void onNavigationDone();

    void onResumeRefresh();
}

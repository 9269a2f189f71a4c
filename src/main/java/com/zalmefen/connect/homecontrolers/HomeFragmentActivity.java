/*
 * Runs the bottom-tab home screen. It builds the tab bar, stacks each tab's fragments in one
 * container, and routes incoming deep links and engagement pushes to screens. onCreate runs
 * setUpHome, which wires up the tabs, SDKs, home fragment and a connectivity listener, then posts
 * a deep-link pass 1.5 seconds later; onNewIntent posts the same pass after 0.5 seconds. Tab
 * selection, deep links and back presses share the helpers findFragment, addFragment, showFragment
 * and hideOtherFragments. These rely on each fragment's tag being its class name and on back-stack
 * entries being named by that same tag. HomeController receives lifecycle calls, permission
 * results and many deep-link actions.
 */
package com.zalmefen.connect.homecontrolers;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.common.GoogleApiAvailability;
import com.engagement.manager.EngagementManager;
import com.engagement.listeners.DeepLinkListener;
import com.engagement.listeners.EngagementCallbacks;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventHandler;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.common.AppBadgeUtils;
import com.zalmefen.connect.common.CategoryUtils;
import com.zalmefen.connect.common.UserSession;
import com.zalmefen.connect.credentials.ActivityLogin;
import com.zalmefen.connect.credentials.ActivityNewUser;
import com.zalmefen.connect.favourites.FavouritesFragment;
import com.zalmefen.connect.tracking.ScreenTracker;
import com.zalmefen.connect.navigation.HomeNavigator;
import com.zalmefen.connect.pings.PingsDialogFragment;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.notifications.NotificationsFragment;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.OffersFragment;
import com.zalmefen.connect.offerstabs.OffersListFragment;
import com.zalmefen.connect.offerstabs.OffersTabFragment;
import com.zalmefen.connect.offerstabs.city.UserCityManager;
import com.zalmefen.connect.productssection.ProductsFragment;
import com.zalmefen.connect.searchs.SearchFragment;
import com.zalmefen.connect.userprofile.UserProfileFragment;
import com.zalmefen.connect.utils.ConnectivityMonitor;
import com.zalmefen.connect.utils.DelayedTask;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.connect.utils.SyncThread;
import com.zalmefen.connect.wlutils.WhiteLabelConfig;
import com.zalmefen.vodentertainer.AppClass;
import com.zalmefen.vodentertainer.R;

import java.util.Map;

import org.json.JSONObject;

public class HomeFragmentActivity extends AppCompatActivity implements View.OnClickListener, HomeNavigator {

    /**
     * Set in setUpTabs and re-read through refreshFragmentManager before most transactions.
     * registerBackStackListener and showFragment use the field directly, so setUpTabs must run
     * before them.
     */
    private FragmentManager fragmentManager;
    private TabLayout tabLayout;
    private TextView unReadNotificationCountTextView;
    private AppCompatActivity activity;
    private HomeController homeController;
    /**
     * Set by handleBranchDeeplink when a user exists but has no token yet; onResumeRefresh
     * consumes it.
     */
    private boolean shouldCheckBranch = false;
    /**
     * Kept so that onDestroy removes the same listener instance that was registered.
     */
    private ConnectivityMonitor.ConnectivityListener connectivityListener;
    /**
     * Created on the first enable and reused, so removeOnTabSelectedListener receives the same
     * object that was added.
     */
    private TabLayout.OnTabSelectedListener tabListener;
    /**
     * Offline banner, toggled both by the connectivity listener and by refreshHome; it is
     * null-checked in both places before use.
     */
    private View tvNoInternet;

    /**
     * Deferred deep-link pass. A null intent means the activity's current intent is used, both
     * here and in handleDeeplink.
     */
    private class DeepLinkRunnable implements Runnable {
        private Intent intent;
        private boolean isBootingHome;

        DeepLinkRunnable(Intent intent, boolean isBootingHome) {
            this.intent = intent;
            this.isBootingHome = isBootingHome;
        }

        @Override
        public void run() {
            // Skips all work if the activity is already finishing, for example when refreshHome
            // ended it before the delay ran because no user is signed in.
            if (!isFinishing()) {
                // handleDeeplink returns false only for the merchant-detail, open and
                // nine-digit-key hosts. Only a true result, with isBootingHome set, passes the
                // intent on to the controller.
                if (handleDeeplink(intent) && isBootingHome && homeController != null) {
                    if (intent == null) {
                        homeController.handleIntent(getIntent());
                    } else {
                        homeController.handleIntent(intent);
                    }
                }

                // Branch handling runs after every deferred pass, whatever handleDeeplink
                // returned.
                if (WhiteLabelConfig.deepLinkEnabled) {
                    handleBranchDeeplink();
                }
            }
        }
    }

    private void scheduleDeepLinkHandling() {
        // Runs 1500 ms after setup with a null intent, so the launch intent from getIntent is
        // examined.
        new Handler().postDelayed(new DeepLinkRunnable(null, true), 1500);
    }

    private void registerConnectivityListener() {
        connectivityListener = new ConnectivityMonitor.ConnectivityListener() {
            @Override
            public void onConnectivityChanged() {
                // Each change re-reads the network state. Every online event also posts its own
                // background sync, so repeated online events post repeated syncs.
                if (NetworkUtils.isOnline(activity)) {
                    if (tvNoInternet != null)
                        tvNoInternet.setVisibility(View.GONE);
                    startBackgroundSync();
                } else {
                    if (tvNoInternet != null)
                        tvNoInternet.setVisibility(View.VISIBLE);
                }
            }
        };
        ConnectivityMonitor.addListener(connectivityListener);
    }

    private void startBackgroundSync() {
        // Starts SyncThread 3 * 1000 = 3000 ms later, handing it the application context rather
        // than this activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new SyncThread(AppClass.getAppContext(), null).start();
            }
        }, 3 * 1000);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUpHome, since setUpTabs looks up the tab bar and the
        // offline banner by id.
        setContentView(R.layout.activity_home);
        // activity is read by the connectivity listener and by handleDeeplink, so it is assigned
        // before setUpHome registers either of them.
        this.activity = this;
        setUpHome();
    }

    @Override
    protected void onDestroy() {
        // Teardown undoes what setUpHome registered: first the connectivity listener, then the
        // controller's own cleanup.
        removeConnectivityListener(connectivityListener);
        if (homeController != null)
            homeController.onDestroy();
        // A failure in the Facebook events call is logged and ignored, so the rest of teardown
        // still runs.
        try {
            com.facebook.appevents.AppEventsLogger.deactivateApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The exit event is sent only while a user is stored. Its title has the form "<user name>
        // - homescreen", matching the launch event in initSdks.
        if (UserSession.getUser(this) != null) {
            String title = UserSession.getUserName(AppClass.getAppContext()) + " - homescreen";
            GtmTracker.trackExitEvent(title, "App Close");
        }

        if (getIntent() != null) {
            setIntent(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent is not replaced here, so the new intent is carried explicitly in the runnable.
        // The runnable runs 500 ms later, while the push is handed to the engagement SDK right
        // away.
        new Handler().postDelayed(new DeepLinkRunnable(intent, true), 500);
        handleEngagementPush(intent);
    }

    @Override
    protected void onPause() {
        if (homeController != null)
            homeController.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (homeController != null)
            homeController.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * refreshHome ends the activity through finish() when no user is signed in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.activity = this;
        refreshHome();
    }

    private void removeConnectivityListener(final ConnectivityMonitor.ConnectivityListener listener) {
        ConnectivityMonitor.removeListener(listener);
        ConnectivityMonitor.start();
    }

    /**
     * onBackPressed detaches the listener while it moves the back stack, then attaches it again.
     */
    private void setTabListenerEnabled(boolean enable) {
        if (enable) {
            if (tabListener == null) {
                tabListener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Tags are compared through toString, so a String tag and an Integer tag
                        // holding the same id both match. Example: with no user, selecting
                        // favourites fails isLoggedIn, which selects tab 0; that re-enters this
                        // method and opens offers.
                        if (tab != null && tab.getTag() != null) {
                            if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_home) {
                                openOffers();
                            } else if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_notification) {
                                if (isLoggedIn()) {
                                    openNotifications(0);
                                }
                                // The unread badge is hidden on every notifications selection,
                                // even when the login check fails.
                                if (unReadNotificationCountTextView != null) {
                                    unReadNotificationCountTextView.setVisibility(View.INVISIBLE);
                                }
                            } else if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_favourite) {
                                if (isLoggedIn()) {
                                    openFavourites();
                                }
                            } else if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_profile) {
                                if (isLoggedIn()) {
                                    openMyProfile(-1);
                                }
                            } else if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_products) {
                                // The products tab passes a null URI, which openProductsFragment
                                // hands to the controller's parser.
                                openProductsFragment(null);
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Reselecting the first tab (offers) clears the whole back stack; other
                        // tabs ignore reselection.
                        if (tab.getPosition() == 0) {
                            popToRoot();
                        }
                    }
                };
            }
            tabLayout.addOnTabSelectedListener(tabListener);
        } else {
            tabLayout.removeOnTabSelectedListener(tabListener);
        }
    }

    /**
     * Dispatches on the URI host of deferredIntent, or of getIntent when that is null. Hosts are
     * compared case-insensitively against string resources in a fixed order, and the first match
     * wins. Returns false only for merchant-detail, open and nine-digit-key links; every other
     * path returns true, including missing data and any caught exception.
     */
    private boolean handleDeeplink(Intent deferredIntent) {
        try {
            Intent intent;
            if (deferredIntent == null) {
                intent = getIntent();
            } else {
                intent = deferredIntent;
            }
            // An intent without data skips the whole chain and reaches the final return true.
            Uri data = intent.getData();
            if (data != null) {
                // A URI with no host makes getHost return null, so this comparison throws; the
                // catch blocks absorb it and the method returns true.
                if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.social_deeplink))) {
                    homeController.handleSocialLink(data);
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.favourites_deeplink))) {
                    if (isLoggedIn()) {
                        openFavouriteTab();
                    }
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.eula_deeplink))) {
                    homeController.showEula();
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.rule_of_use_deeplink))) {
                    homeController.showRulesOfUse();
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.instruction_deeplink))) {
                    homeController.showInstructions();
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.help_deeplink))) {
                    homeController.showHelp();
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.myinfo_deeplink))) {
                    if (isLoggedIn()) {
                        homeController.showMyInfo();
                    }
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.myprofile_deeplink))) {
                    // My-profile, my-status and savings links open the profile tab at sub-tab 0
                    // and then reach the final return true. Without a user they stop after the
                    // login prompt.
                    if (!isLoggedIn()) {
                        return true;
                    }
                    openProfileTabDelayed(0);
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.quicksearch_deeplink))) {
                    // Search opens with an empty query, which openSearch logs as
                    // {"search_query":""}.
                    if (isLoggedIn()) {
                        openSearch("");
                    }
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.mystatus_deeplink))) {
                    if (!isLoggedIn()) {
                        return true;
                    }
                    openProfileTabDelayed(0);
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.personaldetail_deeplink))) {
                    // Only prompts for login when no user is signed in.
                    isLoggedIn();
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.purchase_history_deeplink))) {
                    if (isLoggedIn()) {
                        homeController.showPurchaseHistory();
                    }
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.vipkey_deeplink))) {
                    if (isLoggedIn()) {
                        // The key is read from "key", then from "Key" if absent; a link with
                        // neither passes null to redeemVipKey.
                        String key = data.getQueryParameter("key");

                        if (key == null) {
                            key = data.getQueryParameter("Key");
                        }
                        homeController.redeemVipKey(key);
                    }
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.pings_deeplink))) {
                    // Shown without a login check, unlike most branches here.
                    PingsDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog");
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.rateapp_deeplink))) {
                    homeController.showRateApp();
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.wallet_deeplink))) {
                    homeController.showWallet();
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.open_category_deeplink))) {
                    // The raw category parameter is mapped through CategoryUtils, while
                    // offer_type, country and code pass through unchanged and may be null. If the
                    // home fragment is not attached, nothing opens.
                    String category = CategoryUtils.resolveCategory(activity, data.getQueryParameter("category"));

                    String offerType = data.getQueryParameter("offer_type");
                    String country = data.getQueryParameter("country");
                    String dealCode = data.getQueryParameter("code");

                    HomeFragment homeFragment = (HomeFragment) findFragment(HomeFragment.class.getName());
                    if (homeFragment != null) {
                        homeFragment.openCategoryWithFilters(category, offerType, country, dealCode);
                        return true;
                    }
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.beauty_cat_deeplink))) {
                    // Category shortcut hosts pass the host string itself to resolveCategory.
                    // Whether or not the home fragment is found, the result is true.
                    HomeFragment homeFragment = (HomeFragment) findFragment(HomeFragment.class.getName());
                    if (homeFragment != null) {
                        homeFragment.openCategory(CategoryUtils.resolveCategory(activity, data.getHost()));
                    } else {
                        return true;
                    }
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.food_cat_deeplink))) {
                    HomeFragment homeFragment = (HomeFragment) findFragment(HomeFragment.class.getName());
                    if (homeFragment != null) {
                        homeFragment.openCategory(CategoryUtils.resolveCategory(activity, data.getHost()));
                    } else {
                        return true;
                    }
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.leisure_cat_deeplink))) {
                    HomeFragment homeFragment = (HomeFragment) findFragment(HomeFragment.class.getName());
                    if (homeFragment != null) {
                        homeFragment.openCategory(CategoryUtils.resolveCategory(activity, data.getHost()));
                    } else {
                        return true;
                    }
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.service_cat_deeplink))) {
                    HomeFragment homeFragment = (HomeFragment) findFragment(HomeFragment.class.getName());
                    if (homeFragment != null) {
                        homeFragment.openCategory(CategoryUtils.resolveCategory(activity, data.getHost()));
                    } else {
                        return true;
                    }
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.hotal_cat_deeplink))) {
                    HomeFragment homeFragment = (HomeFragment) findFragment(HomeFragment.class.getName());
                    if (homeFragment != null) {
                        homeFragment.openCategory(CategoryUtils.resolveCategory(activity, data.getHost()));
                    } else {
                        return true;
                    }
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.notifications_deeplink))) {
                    // Index 1 is the notifications tab only when notifications are enabled in
                    // setUpTabs. Otherwise the link is ignored.
                    if (WhiteLabelConfig.notificationsEnabled && tabLayout.getTabCount() > 1) {
                        TabLayout.Tab tab = tabLayout.getTabAt(1);
                        if (tab != null)
                            tab.select();
                    }
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.savings_deeplink))) {
                    if (!isLoggedIn()) {
                        return true;
                    }
                    openProfileTabDelayed(0);
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.smiles_deeplink))) {
                    // Smiles and friends links open profile sub-tabs 1 and 2 respectively, after
                    // the profile tab is selected.
                    if (isLoggedIn()) {
                        openProfileTabDelayed(1);
                    }
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.friends_deeplink))) {
                    if (isLoggedIn()) {
                        openProfileTabDelayed(2);
                    }
                    return true;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.productdetail_deeplink))) {
                    // Product detail, checkout and product list links all hand the full URI to
                    // openProductsFragment, where the controller parses it into the products
                    // fragment's category.
                    if (!isLoggedIn()) {
                        return true;
                    }
                    openProductsFragment(data);
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.checkout_deeplink))) {
                    if (!isLoggedIn()) {
                        return true;
                    }
                    openProductsFragment(data);
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.productslist_deeplink))) {
                    if (!isLoggedIn()) {
                        return true;
                    }
                    openProductsFragment(data);
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.merchant_detail_deeplink))) {
                    // Merchant details open in their own activity with the whole intent. Returning
                    // false keeps DeepLinkRunnable from also passing the intent to the controller.
                    ActivityMerchentDetailContainer.start(activity, intent);
                    return false;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.open_deeplink))) {
                    // Nothing is done for this host, and returning false means the controller is
                    // not called either.
                    return false;
                } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.ninedigitkey_deeplink))) {
                    // The nine-digit key arrives as "vip_key" and is applied directly.
                    // handleBranchDeeplink does not relaunch saved links that contain this host
                    // string.
                    String key = data.getQueryParameter("vip_key");

                    if (homeController != null) {
                        homeController.applyVipKey(key);
                    }
                    return false;
                } else {
                    // The remaining hosts are offer sections of the home tab. Tab 0 is selected
                    // first; with the tab listener attached, that calls openOffers, which shows an
                    // existing offers list or the home fragment.
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null)
                        tab.select();

                    HomeFragment homeFragment = (HomeFragment) findFragment(HomeFragment.class.getName());
                    if (homeFragment != null) {

                        // category starts as the raw query value and is resolved below, or given a
                        // per-host default when absent. Example: an all-offers link with no
                        // category opens ("Restaurants and Bars", "AllOffers"); a hotels link with
                        // none opens ("Travel", "Travel").
                        String category = data.getQueryParameter("category");
                        String subCategory;

                        if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.locations_deeplink))) {
                            homeFragment.showLocations();
                            return true;
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.categories_deeplink))) {
                            goBackToHome();
                            homeFragment.showCategories();
                            return true;
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.getaway_deeplink))) {
                            homeFragment.showGetaway();
                            return true;
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.alloffers_deeplink))) {
                            category = category != null ? CategoryUtils.resolveCategory(this, category) : "Restaurants and Bars";
                            subCategory = "AllOffers";
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.deliveryoffers_deeplink))) {
                            category = category != null ? CategoryUtils.resolveCategory(this, category) : "Restaurants and Bars";
                            subCategory = "deliveryoffers";
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.monthlyoffers_deeplink))) {
                            category = category != null ? CategoryUtils.resolveCategory(this, category) : "Restaurants and Bars";
                            subCategory = "MonthlyOffers";
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.newoffers_deeplink))) {
                            category = category != null ? CategoryUtils.resolveCategory(this, category) : "Restaurants and Bars";
                            subCategory = "NewOffers";
                        } else if (data.getHost().contains(getResources().getString(R.string.moresa_deeplink)) && UserSession.getPreference(this, "is_user_has_sa_offers") != null && UserSession.getPreference(this, "is_user_has_sa_offers").equals("true")) {
                            category = category != null ? CategoryUtils.resolveCategory(this, category) : "Restaurants and Bars";
                            subCategory = "MoreSAOffers";
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.buymore_deeplink))) {
                            category = category != null ? CategoryUtils.resolveCategory(this, category) : "Restaurants and Bars";
                            subCategory = "BuyMore";
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.hotals_deeplink))) {
                            category = category != null ? CategoryUtils.resolveCategory(this, category) : "Travel";
                            subCategory = "Travel";
                        } else if (data.getHost().equalsIgnoreCase(getResources().getString(R.string.cheersoffers_deeplink))) {
                            category = category != null ? CategoryUtils.resolveCategory(this, category) : "Restaurants and Bars";
                            subCategory = "cheeroffers";
                        } else
                            return true;


                        // Reached only by the offer hosts that set subCategory; locations,
                        // categories and getaway return earlier.
                        homeFragment.openOfferCategory(category, subCategory);
                    }
                }
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * position is used only when the fragment is created; an existing notifications fragment is
     * shown as it is.
     */
    private void openNotifications(int position) {
        NotificationsFragment notificationsFragment = (NotificationsFragment) findFragment(NotificationsFragment.class.getName());
        if (notificationsFragment != null) {
            showFragment(notificationsFragment, NotificationsFragment.class.getName(), true);
        } else {
            addFragment(NotificationsFragment.newInstance(position), NotificationsFragment.class.getName(), true);
        }
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Notifications", "open", true, null, null);
    }


    /**
     * Hands the current push payload to the engagement SDK, and only while a user is stored. A
     * null intent, as passed from refreshHome, means the activity's own intent is used.
     */
    private void handleEngagementPush(Intent intent) {

        if (UserSession.getUser(this) != null) {
            Intent data = intent;
            if (data == null) {
                Bundle extras = getIntent().getExtras();
                // The launch extras are copied into a nested bundle under the kill-state key only
                // when that key is absent, so repeated resumes do not nest the bundle again.
                if (extras != null && !extras.containsKey("engagement_push_notification_data_payload_in_kill_state") && extras.getBundle("engagement_push_notification_data_payload_in_kill_state") == null) {
                    getIntent().putExtra("engagement_push_notification_data_payload_in_kill_state", getIntent().getExtras());
                }
                data = getIntent();
            } else if (intent != null && intent.getExtras() != null) {
                // A new intent that has extras gets them copied under the same key on every call.
                intent.putExtra("engagement_push_notification_data_payload_in_kill_state", intent.getExtras());
            }
            EngagementManager.getInstance().start(data, new DeepLinkListener() {
                @Override
                public void onDeepLink(String deeplink) {
                    try {
                        // Links from the SDK are started as ACTION_VIEW from the application
                        // context. That context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                        // required; a link that no app handles is logged and dropped.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(deeplink));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        AppClass.getAppContext().startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                }
            }, new EngagementCallbacks() {
                // The push callbacks are left empty; only the deep-link listener acts.
                @Override
                public void onPushReceived(Bundle bundle) {

                }

                @Override
                public void onPushDataReceived(Map<String, String> customPayload) {

                }

                @Override
                public void onPushOpened(Bundle bundle) {
                }

                @Override
                public void onPushDataOpened(Map<String, String> payload) {
                }
            });
        }
    }

    /**
     * Shows an already-added fragment after hiding the fragments above its class on the back
     * stack. With addToBackStack, the entry is named tagFragmentName, which must equal the
     * fragment's tag for findOffersFragment and currentFragment to find it. Any failure, such as
     * committing after state was saved, is logged and the transaction is dropped.
     */
    private void showFragment(Fragment fragment, String tagFragmentName, boolean addToBackStack) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            hideOtherFragments(fragmentTransaction, fragment);
            fragmentTransaction.show(fragment);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(tagFragmentName);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selecting the profile tab makes the tab listener open the profile with no sub-tab when a
     * user exists. 1000 ms later the profile is opened again with the requested index. Example:
     * openProfileTabDelayed(2) shows the profile and then switches to sub-tab 2.
     */
    private void openProfileTabDelayed(int index) {
        selectTabByTag(String.valueOf(R.id.tab_profile));
        new Handler().postDelayed(new DelayedTask(index) {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // The task's value is checked to be an Integer before it is unboxed, and
                    // nothing happens if the activity is finishing by then.
                    if (value != null && value instanceof Integer) {
                        openMyProfile((Integer) value);
                    }
                }
            }
        }, 1000);
    }

    /**
     * tabIndex -1 means no particular sub-tab: an existing profile keeps its current tab, while a
     * new fragment is created with -1.
     */
    private void openMyProfile(int tabIndex) {
        Fragment profileFragment = findFragment(UserProfileFragment.class.getName());
        if (profileFragment != null) {
            if (tabIndex != -1) {
                ((UserProfileFragment) profileFragment).showTab(tabIndex);
            }
            showFragment(profileFragment, UserProfileFragment.class.getName(), true);
        } else {
            addFragment(UserProfileFragment.newInstance(tabIndex), UserProfileFragment.class.getName(), true);
        }
        AnalyticsEventJsonHandler.logEvent(this, "My Profile", "open", true);
    }

    /**
     * The order matters. HomeController must exist before initSdks and updateTabBarVisibility use
     * it. setUpTabs assigns fragmentManager and tabLayout before registerBackStackListener and the
     * tab-bar animations read them. The deep-link pass is posted only after the tabs and the home
     * fragment are in place.
     */
    private void setUpHome() {
        AppFlyerAnalyticHandler.setCustomerId(this);
        AppFlyerAnalyticHandler.setUserEmail(this);

        homeController = new HomeController(this);
        setUpTabs();
        initSdks();
        openHomeFragment();
        updateTabBarVisibility();
        registerBackStackListener();
        homeController.onHomeCreated();
        scheduleDeepLinkHandling();
        registerConnectivityListener();
        checkPlayServices();
        homeController.loadHomeData();
    }

    /**
     * Tabs are added in the order offers, notifications (if enabled), favourites, profile,
     * products (if enabled), so positions shift with the flags; with notifications off, favourites
     * sits at index 1. Each tag is set twice, and the later Integer id replaces the String; every
     * lookup compares through toString, so the id's digits match either form.
     */
    private void setUpTabs() {
        fragmentManager = getSupportFragmentManager();
        tabLayout = findViewById(R.id.tabs_bottom_home);

        View offersCustomView = LayoutInflater.from(this).inflate(R.layout.imageview_tab_icon, tabLayout, false);

        ImageView ivOffers = offersCustomView.findViewById(R.id.iv_tab_icon);
        ivOffers.setImageResource(R.drawable.selector_offers_tab);
        // The offers tab is added already selected, before the listener exists, so this selection
        // opens nothing; openHomeFragment does that during setup.
        tabLayout.addTab(tabLayout.newTab().setTag(String.valueOf(R.id.tab_home)).setCustomView(offersCustomView).setTag(R.id.tab_home), true);

        if (WhiteLabelConfig.notificationsEnabled) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.notification_tab_custom_indicator, tabLayout, false);
            // The unread counter exists only when notifications are enabled; otherwise it stays
            // null and the tab listener's null check skips it.
            unReadNotificationCountTextView = view.findViewById(R.id.unReadNotificationCountTextView);
            tabLayout.addTab(tabLayout.newTab().setTag(String.valueOf(R.id.tab_notification)).setCustomView(view).setTag(R.id.tab_notification));
        }

        View favouritesCustomView = LayoutInflater.from(this).inflate(R.layout.imageview_tab_icon, tabLayout, false);
        ImageView ivFavourites = favouritesCustomView.findViewById(R.id.iv_tab_icon);
        ivFavourites.setImageResource(R.drawable.selector_fav_tab);
        tabLayout.addTab(tabLayout.newTab().setTag(String.valueOf(R.id.tab_favourite)).setCustomView(favouritesCustomView).setTag(R.id.tab_favourite));

        View profileCustomView = LayoutInflater.from(this).inflate(R.layout.imageview_tab_icon, tabLayout, false);
        ImageView ivProfile = profileCustomView.findViewById(R.id.iv_tab_icon);
        ivProfile.setImageResource(R.drawable.selector_account_tab);
        tabLayout.addTab(tabLayout.newTab().setTag(String.valueOf(R.id.tab_profile)).setCustomView(profileCustomView).setTag(R.id.tab_profile));

        if (WhiteLabelConfig.productsEnabled) {
            View productsCustomView = LayoutInflater.from(this).inflate(R.layout.imageview_tab_icon, tabLayout, false);
            ImageView ivProducts = productsCustomView.findViewById(R.id.iv_tab_icon);
            ivProducts.setImageResource(R.drawable.selector_buy_tab);
            tabLayout.addTab(tabLayout.newTab().setTag(String.valueOf(R.id.tab_products)).setCustomView(productsCustomView).setTag(R.id.tab_products));
        }

        tvNoInternet = findViewById(R.id.tv_no_internet);

        // Attached last so that adding the tabs fires no navigation.
        setTabListenerEnabled(true);
    }

    /**
     * getErrorDialog returns a dialog only for a Play services status it can present to the user,
     * and nothing is shown for a null result. Request code 10 comes back through onActivityResult,
     * which acts only on code 7.
     */
    private void checkPlayServices() {
        try {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, 10);
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdks() {
        Fresco.initialize(getApplicationContext());
        if (homeController != null) {
            homeController.setup();
            AppBadgeUtils.refreshBadge(this);
        }

        // An intent carrying the ActivityLogin or the ActivityNewUser key marks a completed
        // sign-in. onLoginCompleted then runs, and only the ActivityLogin key is removed.
        if (getIntent().getExtras() != null && (getIntent().getExtras().containsKey(ActivityLogin.class.getName()) || getIntent().getExtras().containsKey(ActivityNewUser.class.getName()))) {
            AppClass.onLoginCompleted();
            getIntent().removeExtra(ActivityLogin.class.getName());
        }

        // The launch event title has the form "<user name> - homescreen", matching the exit event
        // sent from onDestroy.
        String title = UserSession.getUserName(AppClass.getAppContext()) + " - homescreen";
        GtmTracker.trackEvent(title, "App Launches");
        AnalyticsEventHandler.syncEvents(true);
    }

    /**
     * Without a user, isLoggedIn shows its prompt and the activity finishes before any other step
     * runs.
     */
    private void refreshHome() {
        if (!isLoggedIn()) {
            finish();
            return;
        }
        UserCityManager userCityManager = new UserCityManager(this);
        userCityManager.refresh(false);
        if (NetworkUtils.isOnline(this)) {
            if (tvNoInternet != null)
                tvNoInternet.setVisibility(View.GONE);
        } else {
            if (tvNoInternet != null)
                tvNoInternet.setVisibility(View.VISIBLE);
        }

        AppClass.onHomeResumed();

        // The stored badge count and the launcher badge are both reset to 0 each time home is
        // resumed with a user signed in.
        PrefsUtils.put(getBaseContext(), "appboy_notification_badge_count", 0);
        AppBadgeUtils.setBadgeCount(this, 0);
        ScreenTracker.trackScreen("HOMESCREEN", null, null);
        // A null argument makes handleEngagementPush use the activity's current intent.
        handleEngagementPush(null);

        if (WhiteLabelConfig.notificationsEnabled) {
            onHomeResumeHook();
        }
    }

    /**
     * Empty hook that refreshHome calls when notifications are enabled.
     */
    private void onHomeResumeHook() {
    }

    private Fragment findOffersFragment() {
        // Scans the back stack from the top for an offers list fragment.
        try {
            refreshFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();

            // Back-stack entry names double as fragment tags. Example: with entries for an offers
            // list and then a search fragment, the search entry is checked first and the offers
            // list is returned; if no entry matches, the result is null.
            for (int backStackIndex = backStackEntryCount - 1; backStackIndex >= 0; backStackIndex--) {
                String backStackEntryName = fragmentManager.getBackStackEntryAt(backStackIndex).getName();
                Fragment fragment = fragmentManager.findFragmentByTag(backStackEntryName);
                // instanceof means any subclass of OffersListFragment matches too.
                if (fragment instanceof OffersListFragment) {
                    return fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns whether a user is stored. On failure it also shows the login prompt and selects tab
     * 0, which opens offers while the tab listener is attached; the personal-detail link relies on
     * these side effects alone.
     */
    private boolean isLoggedIn() {
        if (UserSession.getUser(this) == null) {
            CategoryUtils.showLoginPrompt(this);
            if (tabLayout != null && tabLayout.getTabCount() > 0 && tabLayout.getTabAt(0) != null)
                tabLayout.getTabAt(0).select();
            return false;
        }
        return true;
    }

    /**
     * Reuses the tagged favourites fragment if there is one, otherwise adds a new one; both paths
     * add a back-stack entry.
     */
    private void openFavourites() {
        Fragment favoritesFragment = findFragment(FavouritesFragment.class.getName());
        if (favoritesFragment != null) {
            showFragment(favoritesFragment, FavouritesFragment.class.getName(), true);
        } else {
            addFragment(FavouritesFragment.newInstance(), FavouritesFragment.class.getName(), true);
        }
        AnalyticsEventJsonHandler.logEvent(this, "Favourites", "open", true);
    }

    private void popToRoot() {
        refreshFragmentManager();
        try {
            if (fragmentManager != null) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The
                // IllegalStateException thrown after state has been saved is logged.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty token hides the tab bar; any other token shows it and lets the controller refresh
     * tab state. onResumeRefresh runs this again.
     */
    private void updateTabBarVisibility() {
        String userToken = UserSession.getUserToken(this);
        if (userToken.equals("")) {
            hideTabBar();
        } else {
            showTabBar();
            homeController.refreshTabState();
        }
    }

    private void registerBackStackListener() {
        fragmentManager.addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                    }
                });
    }

    private Fragment currentFragment() {
        try {
            // The top entry's name is used as the tag of the visible fragment. With an empty stack
            // the index is -1, getBackStackEntryAt throws, and null is returned, so onBackPressed
            // takes its default branch.
            int count = fragmentManager.getBackStackEntryCount() - 1;
            String tag = fragmentManager.getBackStackEntryAt(count).getName();
            return fragmentManager.findFragmentByTag(tag);
        } catch (Exception e) {
            return null;
        }
    }

    private void refreshFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    private void openFavouriteTab() {
        selectTabByTag(String.valueOf(R.id.tab_favourite));
    }

    /**
     * Walks the back stack from the top, hiding each fragment until one of the same class as
     * targetFragment is met. Example: entries [Favourites, Search, Notifications] with target
     * Favourites hide Notifications and Search only; with no match every entry is hidden.
     * Fragments added without a back-stack entry, such as the home fragment, are never visited.
     */
    private void hideOtherFragments(FragmentTransaction fragmentTransaction, Fragment targetFragment) {

        try {
            int count = fragmentManager.getBackStackEntryCount();
            for (int i = count - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                String tagFragmentName = entry.getName();
                Fragment fragment = fragmentManager.findFragmentByTag(tagFragmentName);
                // An entry whose tag finds no fragment throws here. The catch ends the walk, and
                // the fragments already hidden stay hidden in the transaction.
                if (targetFragment.getClass().getName().equals(fragment.getClass().getName())) {
                    break;
                }
                fragmentTransaction.hide(fragment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a fragment by tag, which here is the fragment's class name; any exception yields
     * null.
     */
    @Override
    public Fragment findFragment(String tagFragmentName) {
        Fragment fragment = null;
        try {
            if (fragmentManager == null) {
                refreshFragmentManager();
            }
            fragment = fragmentManager.findFragmentByTag(tagFragmentName);

        } catch (Exception e) {
        }
        return fragment;
    }

    private void hideTabBar() {
        // Posted to the tab bar so that getHeight reflects a laid-out view. The bar slides down by
        // its own height on an accelerating curve and is set GONE when the animation ends or is
        // cancelled.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tabLayout.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tabLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            tabLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).translationY(tabLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2.0f));
                } catch (NoSuchMethodError e) {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showTabBar() {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set visible before sliding back to translationY 0 so that the motion is
                    // seen. Each listener callback sets VISIBLE again.
                    tabLayout.setVisibility(View.VISIBLE);
                    tabLayout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            tabLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tabLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            tabLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).setInterpolator(new DecelerateInterpolator(2.0f));
                } catch (NoSuchMethodError e) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Refreshes only a products fragment that is already attached; called from onResumeRefresh.
     */
    private void refreshProductsSection() {
        ProductsFragment productsFragment = (ProductsFragment) findFragment(ProductsFragment.class.getName());
        if (productsFragment != null) {
            productsFragment.refresh();
        }
    }

    /**
     * uri is null when the products tab is used. A parsed category is pushed into an existing
     * fragment only when it is non-null, while a new fragment receives it, possibly null, at
     * creation. Without a controller the URI is ignored.
     */
    private void openProductsFragment(Uri uri) {
        String productUriJson = null;
        if (homeController != null) {
            productUriJson = homeController.parseProductUri(uri);
        }
        ProductsFragment productsFragment = (ProductsFragment) findFragment(ProductsFragment.class.getName());
        if (productsFragment != null) {
            if (productUriJson != null) {
                productsFragment.setCategory(productUriJson);
            }
            showFragment(productsFragment, ProductsFragment.class.getName(), true);
        } else {
            addFragment(ProductsFragment.newInstance(productUriJson), ProductsFragment.class.getName(), true);
        }
        AnalyticsEventJsonHandler.logEvent(this, "Product", "open", true);
    }

    /**
     * Pops the top entry, then shows or adds the home fragment without a back-stack entry, so
     * popping the stack never removes it.
     */
    public void openHomeFragment() {
        onHomeReady();
        popBackStack();
        Fragment fragment = findFragment(HomeFragment.class.getName());
        if (fragment != null) {
            showFragment(fragment, HomeFragment.class.getName(), false);
        } else {
            addFragment(HomeFragment.newInstance(), HomeFragment.class.getName(), false);
        }
        AnalyticsEventJsonHandler.logEvent(this, "Home", "open", true);
    }

    /**
     * Positions out of range are ignored; positions depend on which optional tabs setUpTabs added.
     */
    @Override
    public void selectTab(int position) {
        if (tabLayout != null && tabLayout.getTabCount() > position) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Works like addFragment, but also hides fragmentToBeReplace, which may not be on the back
     * stack. The old fragment is hidden, not removed.
     */
    @Override
    public void replaceFragment(Fragment fragment, Fragment fragmentToBeReplace, String tagFragmentName, boolean addToBackStack) {
        try {
            refreshFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            hideOtherFragments(fragmentTransaction, fragment);
            if (fragmentToBeReplace != null)
                fragmentTransaction.hide(fragmentToBeReplace);
            fragmentTransaction.add(R.id.fl_fragment_container, fragment, tagFragmentName);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(tagFragmentName);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new instance under tagFragmentName without checking for an existing one. Most callers
     * look the tag up first with findFragment.
     */
    public void addFragment(Fragment fragment, String tagFragmentName, boolean addToBackStack) {
        try {
            refreshFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            hideOtherFragments(fragmentTransaction, fragment);
            fragmentTransaction.add(R.id.fl_fragment_container, fragment, tagFragmentName);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(tagFragmentName);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns to the topmost offers list on the back stack if there is one; otherwise it resets to
     * the home fragment.
     */
    public void openOffers() {
        Fragment offersFragment = findOffersFragment();
        if (offersFragment != null) {
            showFragment(offersFragment, offersFragment.getClass().getName(), true);
        } else {
            openHomeFragment();
        }
    }

    /**
     * Selects the first tab whose tag, as a string, equals tag ignoring case; no match selects
     * nothing. Example: String.valueOf(R.id.tab_profile) matches the profile tab's Integer tag.
     */
    public void selectTabByTag(String tag) {
        if (tabLayout != null && tag != null) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    Object tabTag = tab.getTag();
                    if (tabTag != null && tabTag.toString().equalsIgnoreCase(tag)) {
                        tab.select();
                        return;
                    }
                }
            }
        }
    }


    @Override
    public void refreshHomeScreen() {
        // Pops one entry now and looks for an offers list 500 ms later, falling back to the home
        // fragment.
        popBackStack();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = findOffersFragment();
                if (fragment != null) {
                    showFragment(fragment, fragment.getClass().getName(), true);
                } else {
                    openHomeFragment();
                }
            }
        }, 500);
    }

    @Override
    public void openSearch(String query) {
        // Each call adds a new search fragment, since no existing one is looked up first.
        addFragment(SearchFragment.newInstance(query), SearchFragment.class.getName(), true);
        onNavigationDone();
        // JSONObject.quote escapes the query into a JSON string. Example: the query pizza "hot"
        // logs {"search_query":"pizza \"hot\""}.
        AnalyticsEventJsonHandler.logEvent(this, "Home", "click_search", "{\"search_query\":" + JSONObject.quote(query) + "}", true);
    }

    /**
     * Pops the top entry of the back stack.
     */
    @Override
    public void popBackStack() {
        if (fragmentManager != null) {
            // Runs synchronously; its false result when nothing was popped is ignored.
            fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public void goBackToHome() {
        // Clears the whole back stack and selects tab 0. Any failure, such as popping after state
        // was saved, is logged and skips the remaining steps.
        try {
            if (fragmentManager != null) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            tabLayout.getTabAt(0).select();
            onHomeReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHomeReady() {
    }

    @Override
    public void finish() {
        // Ends this activity only; Android runs onDestroy, and the process goes on.
        super.finish();
    }

    @Override
    public void onNavigationDone() {
    }

    @Override
    public void onResumeRefresh() {
        updateTabBarVisibility();
        refreshProductsSection();

        // A branch pass deferred by shouldCheckBranch is retried here. The flag is cleared before
        // the retry, and handleBranchDeeplink sets it again if the token is still missing.
        if (WhiteLabelConfig.deepLinkEnabled) {
            if (shouldCheckBranch) {
                shouldCheckBranch = false;
                handleBranchDeeplink();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 with RESULT_OK ends the activity through finish().
        if (requestCode == 7) {
            if (resultCode == RESULT_OK)
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The listener is detached for the whole method. Otherwise goBackToHome's selection of tab
        // 0 would trigger openOffers, or popToRoot if tab 0 were already selected.
        setTabListenerEnabled(false);
        Fragment fragment = currentFragment();
        // Top-level tab screens and offer tabs go back home by clearing the stack; an unrecognised
        // or null top fragment pops normally.
        if (fragment instanceof SearchFragment
                || fragment instanceof OffersFragment
                || fragment instanceof FavouritesFragment
                || fragment instanceof NotificationsFragment
                || fragment instanceof UserProfileFragment) {
            goBackToHome();
        } else if (fragment instanceof ProductsFragment) {
            // Back is ignored while the products section is on top.
        } else if (fragment instanceof OffersTabFragment) {
            goBackToHome();
        } else {
            onNavigationDone();
            // With an empty back stack, the default handling calls finish(), which ends the
            // activity.
            super.onBackPressed();
        }
        setTabListenerEnabled(true);
    }

    /**
     * Replays a saved branch deep link and a saved VIP key once a signed-in user has a token.
     * Without a user, isLoggedIn prompts and nothing else happens. With a user but a null or empty
     * token, shouldCheckBranch defers the work to onResumeRefresh.
     */
    private void handleBranchDeeplink() {
        if (isLoggedIn()) {
            String userToken = UserSession.getUserToken(this);
            if (userToken == null || userToken.equals("") || UserSession.getUser(this) == null) {
                shouldCheckBranch = true;
            } else {
                try {
                    String branchSavedData = PrefsUtils.getString(this, "branch_info_json");
                    if (branchSavedData != null) {
                        JSONObject branchSavedObject = new JSONObject(branchSavedData);
                        if (branchSavedObject.has("deeplink")) {
                            if (branchSavedObject.getString("deeplink") != null) {
                                // Saved links that contain the nine-digit-key host string stay in
                                // preferences and are not started. Any other saved link is
                                // launched as ACTION_VIEW and its preference is cleared, so it
                                // runs once.
                                if (!branchSavedObject.getString("deeplink").contains(getResources().getString(R.string.ninedigitkey_deeplink))) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(branchSavedObject.getString("deeplink")));
                                    startActivity(intent);
                                    PrefsUtils.put(this, "branch_info_json", null);
                                }
                            }
                        }
                    }
                    // The stored VIP key is applied on each pass that reaches this point and is
                    // not cleared here. A JSON or other failure above is swallowed silently and
                    // skips this step.
                    String vipKeyFromDeeplink = UserSession.getPreference(this, "DEEPLINK_VIP_KEY");
                    if (vipKeyFromDeeplink != null) {
                        if (homeController != null) {
                            homeController.applyVipKey(vipKeyFromDeeplink);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}

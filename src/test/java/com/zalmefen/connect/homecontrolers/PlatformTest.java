/*
 * Checks the home screen's platform wiring under Robolectric: analytics events queued while
 * offline, the SDK setup at launch, and the no-internet banner with its sync on return. It also
 * covers the city taken from a granted location, launcher badge counts, and push deep links that
 * open once. setOnline changes the shadow network and sends the connectivity broadcast, so
 * connectivity listeners react just as they would to a real change.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.appsflyer.AppsFlyerProperties;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventHandler;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.vodentertainer.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PlatformTest extends HomeTestBase {

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means no active network, which makes NetworkUtils.isOnline return false.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle(0) delivers the broadcast, so the listeners have run by the time the method
        // returns.
        idle(0);
    }

    private View banner() {
        return activity.findViewById(R.id.tv_no_internet);
    }

    @Test
    public void eventsQueueUntilOnlineOrForced() {
        setOnline(false);
        AnalyticsEventJsonHandler.logEvent(app(), "Home", "first", true);
        assertTrue(PrefsUtils.getString(app(), "analytics_event_queue").contains("first"));
        // A non-forced sync while offline leaves the queue as it is; only a forced sync empties
        // it.
        AnalyticsEventHandler.syncEvents(false);
        assertNotNull(PrefsUtils.getString(app(), "analytics_event_queue"));
        AnalyticsEventHandler.syncEvents(true);
        assertNull(PrefsUtils.getString(app(), "analytics_event_queue"));
        setOnline(true);
        AnalyticsEventJsonHandler.logEvent(app(), "Home", "second", true);
        // Once online, a new event is sent at once and nothing is left in the queue.
        assertNull(PrefsUtils.getString(app(), "analytics_event_queue"));
        String log = analytics();
        // "first" is logged before "second", so events keep the order they were logged in.
        assertTrue(log.indexOf("first") < log.indexOf("second"));
    }

    @Test
    public void launchGivesTheUserToAppsFlyerAndStartsTheSdks() throws Exception {
        signInAndLaunch();
        assertEquals("u1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertTrue(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.USER_EMAILS).contains("sara@example.com"));
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(FacebookSdk.isInitialized());
        // A dialog is showing right after launch.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(analytics().contains("App Launches"));
    }

    @Test
    public void bannerFollowsConnectivityAndResumeAndSyncsOnReturn() throws Exception {
        signInAndLaunch();
        setOnline(false);
        assertEquals(View.VISIBLE, banner().getVisibility());
        AnalyticsEventJsonHandler.logEvent(app(), "Home", "pending", false);
        setOnline(true);
        assertEquals(View.GONE, banner().getVisibility());
        idle(3000);
        // The sync on return may finish off the main thread, so the test polls the queue up to 100
        // times, 20 ms apart, which is at most 2 s.
        for (int i = 0; i < 100 && PrefsUtils.getString(app(), "analytics_event_queue") != null; i++) {
            Thread.sleep(20);
        }
        assertNull(PrefsUtils.getString(app(), "analytics_event_queue"));
        // The network is dropped without a broadcast, so the banner can only show because the
        // resume checks connectivity itself.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(View.VISIBLE, banner().getVisibility());
        // Once the activity is destroyed, a connectivity change no longer hides its banner.
        controller.pause().stop().destroy();
        setOnline(true);
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    /**
     * Stands in for Geocoder and returns a single address whose locality is the static city.
     */
    @Implements(Geocoder.class)
    public static class ShadowCityGeocoder {
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality(city);
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = ShadowCityGeocoder.class)
    public void grantedLocationGivesTheHomeTitleTheCity() throws Exception {
        signInAndLaunch();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        ShadowCityGeocoder.city = "Dubai";
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the permission, with a last known network location available, makes the city
        // from the geocoder the home title.
        assertEquals("Dubai", title(top()));
        ShadowCityGeocoder.city = "Sharjah";
        controller.pause().resume();
        // The city is stored at the grant; resuming with the geocoder now giving "Sharjah" leaves
        // "Dubai" as the stored city.
        assertEquals("Dubai", PrefsUtils.getString(app(), "user_city"));
    }

    /** A launcher that takes badge counts, as a device would have. */
    private static void installBadgeLauncher() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "org.example.launcher";
        home.activityInfo.name = "org.example.launcher.Home";
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        packages.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);
    }

    @Test
    public void launchSetsTheStoredBadgeAndResumeClearsIt() throws Exception {
        installBadgeLauncher();
        // Stores a badge count of 3. Launch broadcasts that 3 first, then the count is cleared:
        // the last broadcast carries 0 and the stored value becomes "0".
        PrefsUtils.put(app(), "appboy_notification_badge_count", 3);
        signInAndLaunch();
        assertEquals("0", PrefsUtils.getString(app(), "appboy_notification_badge_count"));
        List<Intent> badges = shadowOf((Application) app()).getBroadcastIntents();
        assertEquals(3, badges.get(0).getIntExtra("badge_count", -1));
        assertEquals(0, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void pushDeepLinkOpensOnce() throws Exception {
        signIn();
        // The link comes in the "deeplink" extra and not as the intent's data; it is opened as a
        // started intent with that data string.
        Intent push = new Intent().putExtra("deeplink", "zalmefen://favourites");
        launch(push);
        assertEquals("zalmefen://favourites", started().getDataString());
        controller.pause().resume();
        // Resuming does not open the same push link a second time.
        assertNull(started());
        // A new push intent opens its own link, and the home screen stays open.
        controller.newIntent(new Intent().putExtra("deeplink", "zalmefen://wallet"));
        assertEquals("zalmefen://wallet", started().getDataString());
        assertFalse(activity.isFinishing());
    }
}

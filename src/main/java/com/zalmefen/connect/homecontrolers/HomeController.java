/*
 * Serves one home activity. It starts the Facebook SDK, asks for coarse location and, once that is
 * granted, refreshes the stored city and reloads the home tab. The app data is read once from an
 * asset into a static object that every list screen queries through `find`, `getList` and
 * `labels`, so `loadHomeData` must run before those screens load or they show empty lists. Other
 * methods open fixed web or store pages, show simple dialogs, and keep or redeem VIP keys.
 * `onPause` flushes the analytics queue and `onDestroy` closes the last dialog.
 */
package com.zalmefen.connect.homecontrolers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventHandler;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.AppBadgeUtils;
import com.zalmefen.connect.common.UserSession;
import com.zalmefen.connect.offerstabs.city.UserCityManager;
import com.zalmefen.connect.services.VipKeyService;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.vodentertainer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The home screen's work beside navigation: its data, SDKs, permission, dialogs and the pages it opens. */
public class HomeController {

    /**
     * The request code sent with the permission request and matched in `handlePermissionResult`;
     * results with any other code are ignored there.
     */
    private static final int LOCATION_REQUEST = 11;
    /**
     * Static, so it outlives the activity and is shared with screens that hold no controller. It
     * stays null until the asset has been read.
     */
    private static JSONObject homeData;
    private final AppCompatActivity activity;
    /**
     * Only the most recently shown dialog is kept, so that is the one `onDestroy` closes.
     */
    private Dialog dialog;

    public HomeController(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setup() {
        try {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            AppEventsLogger.activateApp(activity.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHomeCreated() {
        // Asks only while the permission is not granted. The answer arrives through the activity,
        // which must forward it to `handlePermissionResult`.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since only one permission is asked for.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Forced, so a city stored earlier is replaced by the current one.
            new UserCityManager(activity).refresh(true);
            // The home tab is found by its class name used as the tag. When the tab is not added,
            // only the city is updated.
            HomeFragment homeFragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            if (homeFragment != null) {
                homeFragment.reload();
            }
        }
    }

    /** Reads the app's data, as its backend would send it, from assets/home_data.json. */
    public void loadHomeData() {
        try {
            InputStream in = activity.getAssets().open("home_data.json");
            // The \A delimiter makes `next()` return the whole stream as one token. An empty asset
            // or invalid JSON is caught, and `homeData` stays as it was.
            homeData = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getHomeData() {
        // Before a load, or after a failed one, callers get an empty object, so every section
        // reads as missing instead of throwing.
        return homeData != null ? homeData : new JSONObject();
    }

    /** The items of a home-data section whose fields equal, in any case, every value given that is not null. */
    public static List<JSONObject> find(String section, String... fieldsAndValues) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray items = getHomeData().optJSONArray(section);
        // A missing section gives an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            boolean matches = true;
            // Arguments come as field and value pairs, and a trailing field with no value is
            // ignored. For example, `find("offers", "category", "Travel", "code", null)` keeps the
            // offers whose category is travel in any case and does not look at the code.
            for (int f = 0; f + 1 < fieldsAndValues.length; f += 2) {
                String value = fieldsAndValues[f + 1];
                // A field missing from an item reads as an empty string, so it matches no
                // non-empty value.
                matches &= value == null || value.equalsIgnoreCase(item.optString(fieldsAndValues[f]));
            }
            if (matches) {
                found.add(item);
            }
        }
        return found;
    }

    /** Each item as "name - detail". */
    public static List<String> labels(List<JSONObject> items, String detailKey) {
        List<String> labels = new ArrayList<String>();
        for (JSONObject item : items) {
            // A missing name or detail shows as an empty string; for example, detail "Paris" with
            // no name gives " - Paris".
            labels.add(item.optString("name") + " - " + item.optString(detailKey));
        }
        return labels;
    }

    /** A home-data section that is a list of texts. */
    public static List<String> getList(String section) {
        return strings(getHomeData().optJSONArray(section));
    }

    public static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries that are not strings are added in their string form.
            strings.add(array.optString(i));
        }
        return strings;
    }

    public void refreshTabState() {
        TextView unread = activity.findViewById(R.id.unReadNotificationCountTextView);
        if (unread != null) {
            int count = AppBadgeUtils.getBadgeCount(activity);
            unread.setText(String.valueOf(count));
            // `INVISIBLE` keeps the view's space in the layout when the count is zero or less.
            unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Logs the link that opened the home screen. */
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            // The link's host becomes the action. The event is only queued here, not sent.
            AnalyticsEventJsonHandler.logEvent(activity, "Deeplink", intent.getData().getHost(), false);
        }
    }

    public void handleSocialLink(Uri uri) {
        String url = uri.getQueryParameter("url");
        // A social link without a url parameter shows a toast instead of opening anything.
        if (url == null) {
            Toast.makeText(activity, "No link to open", Toast.LENGTH_SHORT).show();
        } else {
            openUrl(url);
        }
    }

    public void showEula() {
        openUrl(activity.getString(R.string.eula_url));
    }

    public void showRulesOfUse() {
        openUrl(activity.getString(R.string.rules_of_use_url));
    }

    public void showInstructions() {
        openUrl(activity.getString(R.string.instructions_url));
    }

    public void showHelp() {
        openUrl(activity.getString(R.string.help_url));
    }

    public void showRateApp() {
        // Opens this app's store page through the market scheme. If no app handles it, `openUrl`'s
        // catch leaves the screen as it is.
        openUrl("market://details?id=" + activity.getPackageName());
    }

    private void openUrl(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showMyInfo() {
        JSONObject user = UserSession.getUser(activity);
        // Fields missing from the stored user show as empty lines.
        showDialog("My info", user.optString("name") + "\n" + user.optString("email"));
    }

    public void showPurchaseHistory() {
        showDialog("Purchase history", TextUtils.join("\n", getList("purchases")));
    }

    public void showWallet() {
        showDialog("Wallet", TextUtils.join("\n", getList("wallet")));
    }

    public void redeemVipKey(String key) {
        if (key == null || key.isEmpty()) {
            showDialog("VIP key", "Please enter your VIP key.");
        } else {
            // The dialog shows whatever message the service returns for the key.
            showDialog("VIP key", VipKeyService.redeem(key));
        }
    }

    /** Signed out, the key is kept until sign-in; signed in, it is redeemed and no longer kept. */
    public void applyVipKey(String key) {
        // A key that arrives while signed out is stored under DEEPLINK_VIP_KEY instead of being
        // redeemed.
        if (UserSession.getUser(activity) == null) {
            PrefsUtils.put(activity, "DEEPLINK_VIP_KEY", key);
            return;
        }
        // Any key kept earlier is cleared before this one is redeemed, so none is left stored.
        PrefsUtils.put(activity, "DEEPLINK_VIP_KEY", null);
        redeemVipKey(key);
    }

    /** The link's host as "screen" and its query parameters, as JSON; null for null. */
    public String parseProductUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // For example, a link with host products and the query category=Food gives
            // {"screen":"products","category":"Food"}, which `ProductsFragment` reads.
            JSONObject json = new JSONObject().put("screen", uri.getHost());
            for (String name : uri.getQueryParameterNames()) {
                // For a parameter repeated in the query, only its first value is kept.
                json.put(name, uri.getQueryParameter(name));
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onPause() {
        // Unforced, so the queue is sent only when online.
        AnalyticsEventHandler.syncEvents(false);
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog(String title, String message) {
        // The OK button has no listener of its own; it only closes the dialog.
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}

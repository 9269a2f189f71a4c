package com.zalmefen.connect.homecontrolers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventHandler;
import com.zalmefen.connect.common.UserSession;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.vodentertainer.AppClass;
import com.zalmefen.vodentertainer.R;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the home screen as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {

    /**
     * Set by launch; deliver sends new intents through it, and tests use it to pause, resume or
     * destroy the activity.
     */
    protected ActivityController<HomeFragmentActivity> controller;
    protected HomeFragmentActivity activity;

    protected static Context app() {
        return AppClass.getAppContext();
    }

    protected static void signIn() throws Exception {
        // Saves a user object and a token into the session, so the home screen starts as a
        // signed-in user.
        UserSession.saveUser(app(), new JSONObject().put("id", "u1").put("name", "Sara").put("email", "sara@example.com"), "token-1");
    }

    protected static Intent link(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("zalmefen://" + link));
    }

    protected static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that comes due, so
        // delayed posts run without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the home screen with the intent (a plain launch for null) and lets its 1500 ms link handling run. */
    protected HomeFragmentActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(HomeFragmentActivity.class, intent).setup();
        activity = controller.get();
        idle(1500);
        return activity;
    }

    /** Delivers a link to the running home screen and lets its 500 ms handling and 1000 ms tab delay run. */
    protected void deliver(String link) {
        controller.newIntent(link(link));
        // 1600 ms covers the 500 ms handling plus the 1000 ms tab delay, with 100 ms to spare.
        idle(1600);
    }

    protected void signInAndLaunch() throws Exception {
        signIn();
        launch(null);
    }

    protected static void signOut() {
        // Putting null removes the "user" preference.
        PrefsUtils.put(app(), "user", null);
    }

    /** The next activity started, past the location permission's request. */
    protected Intent started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The activity's request for the location permission also shows up as a started intent, so
        // it is skipped to reach the next real one.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Every analytics event so far, as the device log gets them. */
    protected static String analytics() {
        // A forced sync sends the queued events even when offline, so events still waiting in the
        // queue also show up in the log.
        AnalyticsEventHandler.syncEvents(true);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    protected static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The visible fragment that was added last. */
    protected Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Searches from the end so that, of the visible fragments, the one added last wins.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    protected static String title(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.tv_title)).getText().toString();
    }

    protected static List<String> items(Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.lv_items);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into text, and a null item into "null".
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }
}

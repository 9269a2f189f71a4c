/*
 * Walks the app from the login screen to the home screen under Robolectric and prints what each
 * screen shows. It fills the login fields from the email and password system properties and clicks
 * sign in. It then builds the home activity from the intent that the login started. print lists
 * the bottom tabs, the top fragment's title and rows, any open dialog, and every activity that was
 * started. That last step recurses, so each started activity is built and printed as well.
 */
package com.zalmefen.connect.homecontrolers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.credentials.ActivityLogin;
import com.zalmefen.vodentertainer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, outside the default test run: opens the login screen, signs in with -Demail and
 * -Dpassword, then shows the home screen it starts, with the link -Dlink when given, and prints each screen.
 */
public class AppLauncher extends HomeTestBase {

    @Test
    public void start() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText email = login.findViewById(R.id.et_email);
        EditText password = login.findViewById(R.id.et_password);
        System.out.println("== Login screen: fields '" + email.getHint() + "', '" + password.getHint() + "', button 'Sign in'");
        email.setText(System.getProperty("email", ""));
        password.setText(System.getProperty("password", ""));
        login.findViewById(R.id.btn_sign_in).performClick();
        // A field error means sign-in was refused on the login screen, so the run stops there and
        // never starts the home screen.
        if (email.getError() != null || password.getError() != null) {
            System.out.println("   e-mail error: " + email.getError() + ", password error: " + password.getError());
            return;
        }
        // This is the intent the login screen started; building the home activity from it keeps
        // any extras the login put on it.
        Intent home = shadowOf(login).getNextStartedActivity();
        System.out.println("   signed in as " + email.getText() + "; started " + home.getComponent().getShortClassName());
        controller = Robolectric.buildActivity(HomeFragmentActivity.class, home).setup();
        activity = controller.get();
        // Running the looper for 1500 ms lets the home screen's delayed link handling finish
        // before the home screen is printed.
        idle(1500);
        print("Home screen", activity);
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            deliver(link.replaceFirst("^zalmefen://", ""));
            print("After " + link, activity);
        }
    }

    private void print(String screen, Activity shown) throws Exception {
        System.out.println("== " + screen + " (" + shown.getClass().getSimpleName() + ")");
        TabLayout tabs = shown.findViewById(R.id.tabs_bottom_home);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // Each tab's tag is a resource id, so it is printed by its entry name, such as
            // tab_home.
            System.out.println("   tab " + i + ": " + shown.getResources().getResourceEntryName((Integer) tab.getTag()) + (tab.isSelected() ? " (selected)" : ""));
        }
        // top reads the home activity's fragment manager, so it is only used when the screen being
        // printed is that activity.
        Fragment fragment = shown == activity ? top() : null;
        if (fragment != null) {
            System.out.println("   on top: " + fragment.getClass().getSimpleName());
        }
        // Without a fragment, an activity that has its own lv_items list is read through its decor
        // view; otherwise no title or rows are printed.
        View content = fragment != null ? fragment.getView() : shown.findViewById(R.id.lv_items) != null ? shown.getWindow().getDecorView() : null;
        if (content != null) {
            System.out.println("   title: " + ((TextView) content.findViewById(R.id.tv_title)).getText());
            ListView list = content.findViewById(R.id.lv_items);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("   - " + list.getAdapter().getItem(i));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            AlertDialog alert = dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
            System.out.println("   dialog: " + (alert != null ? shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage() : dialog));
            for (int i = 0; alert != null && alert.getListView() != null && i < alert.getListView().getAdapter().getCount(); i++) {
                System.out.println("     * " + alert.getListView().getAdapter().getItem(i));
            }
            // The dialog is dismissed so that a later print call does not report it again.
            dialog.dismiss();
        }
        // Pulls started intents until none are left, so each one is reported only once.
        for (Intent started = shadowOf(shown).getNextStartedActivity(); started != null; started = shadowOf(shown).getNextStartedActivity()) {
            System.out.println("   started: " + started);
            // Intents for the activity being printed are skipped, which keeps the recursion from
            // building that same screen again and again.
            if (started.getComponent() != null && !started.getComponent().getClassName().equals(shown.getClass().getName())) {
                print(started.getComponent().getShortClassName(),
                        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get());
            }
        }
    }
}

/*
 * Checks how the home activity handles the signed-in state. A start with no session hands off to
 * ActivityLogin, and the login form saves a session that the home screen then marks complete. The
 * tab bar, the link kept under branch_info_json, result code 7 and account links all depend on the
 * saved user and its token. Each test sets state through the inherited helpers and preferences,
 * then reads the outcome from the activity, the next started intent, the stored preferences and
 * the analytics text.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalmefen.connect.common.UserSession;
import com.zalmefen.connect.credentials.ActivityLogin;
import com.zalmefen.connect.userprofile.UserProfileFragment;
import com.zalmefen.connect.utils.PrefsUtils;
import com.zalmefen.vodentertainer.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionTest extends HomeTestBase {

    @Test
    public void signedOutLaunchPromptsForLoginAndEndsOnlyTheActivity() {
        launch(null);
        // With no saved user, the next started intent must target ActivityLogin and the home
        // activity must finish itself; its intent is still set afterwards.
        assertEquals(ActivityLogin.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNotNull(activity.getIntent());
    }

    @Test
    public void loginRefusesEmptyFieldsAndSendsNothing() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("sara@example.com");
        // Only the e-mail is filled, so the error must land on the password field alone, and
        // nothing may be saved or started; SignInService would throw on the empty password, so the
        // form has to stop before calling it.
        login.findViewById(R.id.btn_sign_in).performClick();
        assertNull(((EditText) login.findViewById(R.id.et_email)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.et_password)).getError());
        assertNull(UserSession.getUser(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginSavesTheSessionAndTheHomeScreenCompletesIt() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("sara@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("sara", UserSession.getUserName(login));
        assertFalse(UserSession.getUserToken(login).isEmpty());
        assertTrue(login.isFinishing());
        // The intent to the home screen carries an extra keyed by ActivityLogin's class name;
        // launching with it must log one Login/completed event and then strip that extra from the
        // activity's intent.
        Intent home = shadowOf(login).getNextStartedActivity();
        assertTrue(home.hasExtra(ActivityLogin.class.getName()));
        launch(home);
        assertTrue(analytics().contains("\"category\":\"Login\",\"action\":\"completed\""));
        assertFalse(activity.getIntent().hasExtra(ActivityLogin.class.getName()));
    }

    @Test
    public void tabBarIsHiddenWithoutAToken() throws Exception {
        // A saved user with an empty token still counts as signed out for the tab bar, which must
        // be GONE rather than merely invisible.
        UserSession.saveUser(app(), new JSONObject().put("name", "Sara"), "");
        launch(null);
        assertEquals(View.GONE, activity.findViewById(R.id.tabs_bottom_home).getVisibility());
    }

    @Test
    public void savedBranchLinkOpensOnceButANineDigitKeyLinkStays() throws Exception {
        signIn();
        PrefsUtils.put(app(), "branch_info_json", "{\"deeplink\":\"zalmefen://favourites\"}");
        launch(null);
        // Once signed in, the stored link is opened as an intent with that URI, and its preference
        // entry is removed so it opens only once.
        assertEquals("zalmefen://favourites", started().getDataString());
        assertNull(PrefsUtils.getString(app(), "branch_info_json"));

        PrefsUtils.put(app(), "branch_info_json", "{\"deeplink\":\"zalmefen://ninedigitkey?vip_key=1\"}");
        // Delivering "help" must start exactly one intent, the browser; the following null from
        // started() shows that the stored ninedigitkey link was not opened, and its preference
        // entry stays.
        deliver("help");
        assertEquals("https://www.zalmefen.com/help", started().getDataString());
        assertNull(started());
        assertNotNull(PrefsUtils.getString(app(), "branch_info_json"));
    }

    @Test
    public void branchLinkWaitsForATokenAndIsRetriedOnResumeRefresh() throws Exception {
        UserSession.saveUser(app(), new JSONObject().put("name", "Sara"), "");
        PrefsUtils.put(app(), "branch_info_json", "{\"deeplink\":\"zalmefen://favourites\"}");
        launch(null);
        // With an empty token the stored link is held back; the token is then written straight to
        // the "user_token" preference, so onResumeRefresh must read it from there and open the
        // link.
        assertNull(started());
        PrefsUtils.put(app(), "user_token", "token-1");
        activity.onResumeRefresh();
        assertEquals("zalmefen://favourites", started().getDataString());
    }

    @Test
    public void resultSevenEndsTheActivityAndDestroyTracksTheExit() throws Exception {
        signInAndLaunch();
        // Request code 7 with RESULT_OK finishes the activity without logging App Close; that
        // event is expected only once the lifecycle reaches destroy.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertFalse(analytics().contains("App Close"));
        controller.pause().stop().destroy();
        assertTrue(analytics().contains("App Close"));
    }

    @Test
    public void accountLinksSignedOutOnlyPromptForLogin() throws Exception {
        signInAndLaunch();
        signOut();
        // Each host is checked on its own, so every delivery must start its own login intent and
        // none may add a UserProfileFragment while signed out.
        for (String host : new String[]{"personaldetail", "myprofile", "mystatus", "savings"}) {
            deliver(host);
            assertEquals(ActivityLogin.class.getName(), started().getComponent().getClassName());
            assertNull(activity.findFragment(UserProfileFragment.class.getName()));
        }
    }
}

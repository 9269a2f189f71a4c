/*
 * Checks VIP key links against VipKeyService, which refuses every key, so the redeem paths end in
 * its refusal dialog. A ninedigitkey link is redeemed at once when signed in and kept under
 * DEEPLINK_VIP_KEY when signed out. A kept key is tried after a signed-in launch and then removed.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmefen.connect.utils.PrefsUtils;

import org.junit.Test;

public class VipKeyTest extends HomeTestBase {

    /**
     * The exact text VipKeyService.redeem builds for key 123456789.
     */
    private static final String REFUSED = "VIP key 123456789 was not accepted: the membership service could not confirm it.";

    @Test
    public void vipKeyLinkShowsTheServicesRefusal() throws Exception {
        signInAndLaunch();
        deliver("vipkey?key=123456789");
        assertEquals(REFUSED, dialogMessage());
        // The key parameter is found whether it is named "key" or "Key"; with no key at all, the
        // user is asked to enter one instead.
        deliver("vipkey?Key=123456789");
        assertEquals(REFUSED, dialogMessage());
        deliver("vipkey");
        assertEquals("Please enter your VIP key.", dialogMessage());
    }

    @Test
    public void nineDigitKeyIsKeptSignedOutAndRedeemedSignedIn() throws Exception {
        signInAndLaunch();
        deliver("ninedigitkey?vip_key=123456789");
        assertEquals(REFUSED, dialogMessage());
        assertNull(PrefsUtils.getString(app(), "DEEPLINK_VIP_KEY"));
        signOut();
        deliver("ninedigitkey?vip_key=123456789");
        assertEquals("123456789", PrefsUtils.getString(app(), "DEEPLINK_VIP_KEY"));
    }

    @Test
    public void keptKeyIsTriedAfterSignInAndThenDropped() throws Exception {
        PrefsUtils.put(app(), "DEEPLINK_VIP_KEY", "123456789");
        signInAndLaunch();
        assertEquals(REFUSED, dialogMessage());
        assertNull(PrefsUtils.getString(app(), "DEEPLINK_VIP_KEY"));
        // After the kept key is tried and refused, the home fragment must still be the visible
        // screen.
        assertTrue(activity.findFragment(HomeFragment.class.getName()).isVisible());
    }
}

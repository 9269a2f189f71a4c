/*
 * Shows one list per profile sub-tab from the "profile" object in the home data. showTab stores
 * the chosen index and reloads, and load picks the list and the title by that index. The smiles
 * and friends tabs show their arrays under fixed titles. Any other index shows the status,
 * followed by the savings, under the signed-in user's name.
 */
package com.zalmefen.connect.userprofile;

import com.zalmefen.connect.common.ListScreenFragment;
import com.zalmefen.connect.common.UserSession;
import com.zalmefen.connect.homecontrolers.HomeController;

import org.json.JSONObject;

import java.util.List;

/** The profile's sub-tabs: 0 profile, status and savings; 1 smiles; 2 friends. */
public class UserProfileFragment extends ListScreenFragment {

    private int tabIndex;

    /** -1 opens the first sub-tab. */
    public static UserProfileFragment newInstance(int tabIndex) {
        UserProfileFragment fragment = new UserProfileFragment();
        // The -1 is mapped before showTab is called, so a new fragment never keeps the field's
        // default index.
        fragment.showTab(tabIndex == -1 ? 0 : tabIndex);
        return fragment;
    }

    /** -1 keeps the current sub-tab. */
    public void showTab(int tabIndex) {
        if (tabIndex != -1) {
            this.tabIndex = tabIndex;
        }
        reload();
    }

    @Override
    protected void load() {
        JSONObject profile = HomeController.getHomeData().optJSONObject("profile");
        if (tabIndex == 1) {
            show("Smiles", HomeController.strings(profile.optJSONArray("smiles")));
        } else if (tabIndex == 2) {
            show("Friends", HomeController.strings(profile.optJSONArray("friends")));
        } else {
            List<String> items = HomeController.strings(profile.optJSONArray("savings"));
            // The status is put at index 0 so it leads the savings rows; this needs the list
            // returned by strings to accept additions.
            items.add(0, profile.optString("status"));
            show(UserSession.getUserName(getActivity()), items);
        }
    }
}

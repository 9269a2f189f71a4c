/*
 * Lists the notifications section of the home data and, after every load, moves the list to the
 * position it was opened with.
 */
package com.zalmefen.connect.notifications;

import com.zalmefen.connect.common.ListScreenFragment;
import com.zalmefen.connect.homecontrolers.HomeController;

/** The notifications, the list starting at the position it was opened with. */
public class NotificationsFragment extends ListScreenFragment {

    private int position;

    public static NotificationsFragment newInstance(int position) {
        NotificationsFragment fragment = new NotificationsFragment();
        // Kept in a field rather than in arguments, so it is read on every load, including
        // reloads.
        fragment.position = position;
        return fragment;
    }

    @Override
    protected void load() {
        show("Notifications", HomeController.getList("notifications"));
        lvItems.setSelection(position);
    }
}

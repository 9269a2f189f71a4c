/*
 * Builds a plain dialog listing the pings section of the home data each time the dialog is
 * created; tapping an item does nothing and OK closes it.
 */
package com.zalmefen.connect.pings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zalmefen.connect.homecontrolers.HomeController;

public class PingsDialogFragment extends DialogFragment {

    public static PingsDialogFragment newInstance() {
        return new PingsDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty or missing section gives an empty array, so the dialog shows only its title and
        // button.
        String[] pings = HomeController.getList("pings").toArray(new String[0]);
        return new AlertDialog.Builder(getActivity()).setTitle("Pings").setItems(pings, null).setPositiveButton(android.R.string.ok, null).create();
    }
}

/*
 * Shows a search field above a list of offers from the shared home data whose name or merchant
 * contains the field's text, ignoring case. The starting text comes from newInstance. Each edit
 * stores the new text in query and calls reload, which leads back to load, where the offers are
 * filtered again and the matches are shown under the title "Search".
 */
package com.zalmefen.connect.searchs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmefen.connect.common.ListScreenFragment;
import com.zalmefen.connect.homecontrolers.HomeController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A search field and the offers whose name or merchant contains its text, updated as the user types. */
public class SearchFragment extends ListScreenFragment {

    private String query;

    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();
        fragment.query = query;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        etSearch.setVisibility(View.VISIBLE);
        // The starting text is set before the watcher is added, so putting it in the field does
        // not trigger a reload of its own.
        etSearch.setText(query);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // query is stored first because load reads the field and not the Editable.
                query = s.toString();
                reload();
            }
        });
        return view;
    }

    @Override
    protected void load() {
        // A null query becomes the empty string, which every name contains, so every offer is
        // listed; lowercasing both sides makes "GLOW" match a merchant such as "Glow Spa".
        String text = query == null ? "" : query.toLowerCase();
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray offers = HomeController.getHomeData().optJSONArray("offers");
        // With no "offers" array, the loop never runs and an empty list is shown.
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject offer = offers.optJSONObject(i);
            // An offer is added at most once, even when both its name and its merchant match.
            if (offer.optString("name").toLowerCase().contains(text) || offer.optString("merchant").toLowerCase().contains(text)) {
                found.add(offer);
            }
        }
        show("Search", HomeController.labels(found, "merchant"));
    }
}

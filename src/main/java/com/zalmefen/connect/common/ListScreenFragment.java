/*
 * Inflates one shared list layout, keeps its title, search and list views, and calls the
 * subclass's `load` at once so the list is filled on creation. Subclasses fill the views through
 * `show`. `reload` calls `load` only once the views exist.
 */
package com.zalmefen.connect.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.vodentertainer.R;

import java.util.List;

/** The plain list with a title that the home screen's fragments share. */
public abstract class ListScreenFragment extends Fragment {

    protected TextView tvTitle;
    protected EditText etSearch;
    protected ListView lvItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        tvTitle = view.findViewById(R.id.tv_title);
        etSearch = view.findViewById(R.id.et_search);
        lvItems = view.findViewById(R.id.lv_items);
        // `load` runs before the view is returned, so a subclass's `load` may already use
        // `tvTitle` and `lvItems`.
        load();
        return view;
    }

    /** Fills the title and the list from the home data. */
    protected abstract void load();

    public void reload() {
        // Before `onCreateView` the views are null, so a reload does nothing then; the first
        // `load` will read the current state anyway.
        if (lvItems != null) {
            load();
        }
    }

    protected void show(String title, List<String> items) {
        tvTitle.setText(title);
        // A new adapter replaces the whole list on every call.
        lvItems.setAdapter(new ArrayAdapter<String>(lvItems.getContext(), android.R.layout.simple_list_item_1, items));
    }
}

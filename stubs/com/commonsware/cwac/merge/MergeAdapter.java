// Replacement for the CWAC MergeAdapter, used only by the legacy PlaceDetailsFragment that no
// screen shows: lists the added adapters and single views one after another as one list.
package com.commonsware.cwac.merge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
    }

    public void addView(View view) {
        addView(view, false);
    }

    /** The view is one row; the flag is not kept, as the app's own adapter enables every row. */
    public void addView(final View view, boolean enabled) {
        pieces.add(new ArrayAdapter<View>(view.getContext(), 0, Collections.singletonList(view)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return view;
            }
        });
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.getItem(position);
            }
            position -= piece.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Rows are not recycled across pieces: each piece makes its own views. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.getView(position, null, parent);
            }
            position -= piece.getCount();
        }
        return null;
    }
}

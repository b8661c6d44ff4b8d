package de.tallevik.babyplaces.utils;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListFragment's list handling for views that are not ListFragments: finds the ListView
 * android.R.id.list and the empty view android.R.id.empty inside the given root. The context is
 * not needed, since both views come from the root.
 */
public class ListFragmentHelper {

    private ListView mList;
    private View mEmptyView;
    private ListAdapter mAdapter;

    public ListFragmentHelper(Context context, View root) {
        mList = root.findViewById(android.R.id.list);
        mEmptyView = root.findViewById(android.R.id.empty);
        if (mEmptyView != null) {
            mList.setEmptyView(mEmptyView);
        }
    }

    public ListView getListView() {
        return mList;
    }

    /**
     * Returns the adapter as it was set, not the header-wrapping one the ListView may hold.
     */
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mList.setAdapter(adapter);
    }

    public void setEmptyText(CharSequence text) {
        if (mEmptyView instanceof TextView) {
            ((TextView) mEmptyView).setText(text);
        }
    }

    public void onDestroyView() {
        mList = null;
        mEmptyView = null;
    }
}

package de.tallevik.babyplaces.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

/**
 * ListFragment-style base for a fragment whose own layout contains an ExpandableListView with the
 * id android.R.id.list. An adapter set before the view exists is applied once it is created.
 */
public class ExpandableListFragment extends Fragment {

    private ExpandableListView mList;
    private ExpandableListAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = view.findViewById(android.R.id.list);
        if (mList != null && mAdapter != null) {
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    public ExpandableListView getListView() {
        return mList;
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
        }
    }
}

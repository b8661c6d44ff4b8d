/*
 * Embeds an activity as a fragment's view. onCreate creates a LocalActivityManager, and
 * onCreateView starts the activity under a fixed tag and returns the decor view of its window. The
 * fragment's resume, pause, stop and destroy callbacks are passed on to the manager, so the hosted
 * activity follows the fragment's lifecycle.
 */
package de.tallevik.babyplaces.maps.fragmentshack;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

/**
 * Fragment that embeds an activity (getActivityClass) through a LocalActivityManager and shows
 * the activity's window as its view.
 */
public abstract class ActivityHostFragment extends Fragment {

    private static final String ACTIVITY_TAG = "hosted";

    private LocalActivityManager mLocalActivityManager;
    private Activity mHostedActivity;

    protected abstract Class<? extends Activity> getActivityClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's activity is the parent, and the true flag puts the manager in single
        // mode, which keeps at most one hosted activity resumed.
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        // The hosted activity keeps no saved state, so it always starts fresh.
        mLocalActivityManager.dispatchCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = mLocalActivityManager.startActivity(ACTIVITY_TAG, new Intent(getActivity(), getActivityClass()));
        // The window's context is the hosted activity itself, which getHostedActivity returns;
        // that getter gives null before the first onCreateView.
        mHostedActivity = (Activity) window.getContext();
        View view = window.getDecorView();
        // A recreated view may still hang in its old parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing isFinishing tells the manager whether the hosted activity should finish together
        // with its host.
        mLocalActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
    }

    public Activity getHostedActivity() {
        return mHostedActivity;
    }
}

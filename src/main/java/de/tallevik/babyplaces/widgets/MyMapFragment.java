/*
 * A map fragment that wraps the map view in a FrameLayout. The wrapper's dispatchTouchEvent hands
 * every touch to a DetailWaveTouchListener before normal dispatch, so the map still gets all
 * events.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

import de.tallevik.babyplaces.utils.DetailWaveTouchListener;

public class MyMapFragment extends MapFragment {

    public TouchableWrapper mTouchView;

    public View mOriginalContentView;

    private DetailWaveTouchListener detector;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, after onCreateView has made the wrapper it is given; touches before this
        // point skip the detector through the null check.
        detector = new DetailWaveTouchListener(getActivity(), mTouchView);
    }

    @Override
    public View getView() {
        // Returns the inner map view, not the wrapper that onCreateView returned.
        return mOriginalContentView;
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (detector != null) {
                detector.onTouch(mTouchView, event);
            }
            // The detector's result is ignored; dispatch always goes on to the map.
            return super.dispatchTouchEvent(event);
        }
    }
}

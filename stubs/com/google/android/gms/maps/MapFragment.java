// Stand-in for the Maps SDK MapFragment (a platform android.app.Fragment, as in the SDK). It owns
// one GoogleMap for its whole life; its view is the map's view (MapLayout, a renderer stand-in
// that draws no tiles).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapLayout view = new MapLayout(inflater.getContext(), map);
        map.attachView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.attachView(null);
        super.onDestroyView();
    }

    /**
     * Hands the map to the callback on the main thread, once per call; every call gets the same
     * GoogleMap.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        map.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}

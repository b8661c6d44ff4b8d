// Stand-in for the Maps API v1 MapView (a renderer stand-in: nothing is drawn and no projection
// is worked out). It keeps a centre and a zoom level; the visible spans stay 0. Used only by
// legacy code the app never reaches.
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final MapController controller = new MapController(this);
    private GeoPoint center = new GeoPoint(0, 0);
    int zoomLevel = 1;

    public MapView(Context context) {
        super(context);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getLatitudeSpan() {
        return 0;
    }

    public int getLongitudeSpan() {
        return 0;
    }
}

// Stand-in for the Maps API v1 MapController: changes the zoom of its MapView. Used only by legacy
// code the app never reaches.
package com.google.android.maps;

public final class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public boolean zoomIn() {
        mapView.zoomLevel++;
        return true;
    }
}

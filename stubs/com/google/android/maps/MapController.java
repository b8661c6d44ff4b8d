// Stand-in for the Maps API v1 MapController: changes the zoom of its MapView. Used only by legacy
// code the app never reaches.
package com.google.android.maps;

public final class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * One level closer; false when already at the closest level.
     */
    public boolean zoomIn() {
        return mapView.setZoomLevel(mapView.getZoomLevel() + 1);
    }
}

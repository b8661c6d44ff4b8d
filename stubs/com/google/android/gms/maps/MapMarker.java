// Part of the Maps SDK stand-in: the Marker that GoogleMap.addMarker returns. It keeps the icon
// and anchor the map view draws it with, and acts on the map that holds it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

final class MapMarker extends Marker {

    private final GoogleMap map;
    final BitmapDescriptor icon;
    final float anchorU;
    final float anchorV;

    MapMarker(GoogleMap map, MarkerOptions options) {
        super(options);
        this.map = map;
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    @Override
    public void remove() {
        map.removeMarker(this);
    }

    @Override
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}

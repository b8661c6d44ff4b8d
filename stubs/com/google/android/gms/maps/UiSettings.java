// Stand-in for the Maps SDK UiSettings: keeps the flags. The zoom controls and the my-location
// button are not drawn; of the gestures only the drag that pans the map exists here, so
// setAllGesturesEnabled switches that one.
package com.google.android.gms.maps;

public final class UiSettings {

    private volatile boolean zoomControlsEnabled = true;
    private volatile boolean myLocationButtonEnabled = true;
    private volatile boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}

// Stand-in for the Maps SDK UiSettings. The zoom controls and the my-location button are not
// drawn, so their switches do nothing; of the gestures only the drag that pans the map exists
// here, so setAllGesturesEnabled switches that one.
package com.google.android.gms.maps;

public final class UiSettings {

    private volatile boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}

// Stand-in for the Maps API v1 OverlayItem: an item of an overlay; nothing draws its marker. Used
// only by legacy code the app never reaches.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

    public OverlayItem(GeoPoint point, String title, String snippet) {
    }

    public void setMarker(Drawable marker) {
    }
}

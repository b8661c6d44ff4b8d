// Stand-in for the Maps SDK BitmapDescriptor: the image of a marker. getBitmap() is the
// stand-in's own accessor; the map view draws the marker with it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

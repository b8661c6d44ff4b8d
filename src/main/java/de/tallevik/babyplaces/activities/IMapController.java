package de.tallevik.babyplaces.activities;

import com.google.android.maps.GeoPoint;

/**
 * Legacy map controller; only its position and zoom listener is used.
 */
public interface IMapController {

    interface OnPositionOrZoomChangedListener {
        void onPositionChanged(GeoPoint newPos, GeoPoint lastPos, int newZoom, int lastZoom, int latSpan, int lonSpan);

        void onZoomChanged(GeoPoint newPos, GeoPoint lastPos, int newZoom, int lastZoom);
    }
}

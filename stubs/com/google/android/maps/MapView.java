// Stand-in for the Maps API v1 MapView (a renderer stand-in: nothing is drawn). It keeps a centre
// and a zoom level and works out the visible span from its size with the Web Mercator projection,
// 256 pixels per tile. Used only by legacy code the app never reaches.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    private final MapController controller = new MapController(this);
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;

    public MapView(Context context, String apiKey) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    boolean setZoomLevel(int zoom) {
        if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
            return false;
        }
        zoomLevel = zoom;
        return true;
    }

    /**
     * Visible longitude span in microdegrees.
     */
    public int getLongitudeSpan() {
        return (int) Math.min(360E6, 360E6 * getWidth() / worldSize());
    }

    /**
     * Visible latitude span in microdegrees, from the top edge to the bottom edge.
     */
    public int getLatitudeSpan() {
        double sin = Math.sin(Math.toRadians(center.getLatitudeE6() / 1E6));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        double half = getHeight() / 2.0 / worldSize();
        return (int) ((latitudeAt(y - half) - latitudeAt(y + half)) * 1E6);
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoomLevel);
    }

    private static double latitudeAt(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}

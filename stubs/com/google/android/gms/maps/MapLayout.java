// Part of the Maps SDK stand-in: the view of a MapFragment (a renderer stand-in: no tiles are
// drawn). Each marker is a child ImageView showing its icon at the marker's place on screen;
// clicking it is a tap on the marker. An open info window is the child above its marker. A tap
// elsewhere is a map click at the point under it; a drag pans the camera. Screen positions use the
// Web Mercator projection with 256 dp per tile, so the world is 256 * 2^zoom dp wide, centred on
// the camera target.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MapLayout extends FrameLayout {

    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;

    private final GoogleMap map;
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<Marker, ImageView>();
    private final int touchSlop;

    private Marker infoWindowMarker;
    private View infoWindow;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapLayout(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Adds an image for each new marker and drops the images of markers no longer on the map.
     */
    void showMarkers(List<Marker> markers) {
        for (Marker marker : new ArrayList<Marker>(markerViews.keySet())) {
            if (!markers.contains(marker)) {
                removeView(markerViews.remove(marker));
            }
        }
        for (final Marker marker : markers) {
            if (!markerViews.containsKey(marker)) {
                ImageView image = new ImageView(getContext());
                MapMarker mapMarker = (MapMarker) marker;
                if (mapMarker.icon != null) {
                    image.setImageBitmap(mapMarker.icon.getBitmap());
                }
                image.setContentDescription(marker.getTitle());
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        map.onMarkerTapped(marker);
                    }
                });
                markerViews.put(marker, image);
                // Below the info window, which stays the top child.
                addView(image, infoWindow != null ? indexOfChild(infoWindow) : getChildCount(),
                        new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        positionChildren();
    }

    void showInfoWindow(Marker marker, View window) {
        hideInfoWindow();
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindowMarker = marker;
        infoWindow = window;
        addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        positionChildren();
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    /**
     * Puts each marker image so that its anchor lies on the marker's point, and the info window
     * centred above its marker's image.
     */
    void positionChildren() {
        for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
            MapMarker marker = (MapMarker) entry.getKey();
            ImageView image = entry.getValue();
            PointF point = toScreenLocation(marker.getPosition());
            image.setTranslationX(point.x - marker.anchorU * image.getMeasuredWidth());
            image.setTranslationY(point.y - marker.anchorV * image.getMeasuredHeight());
        }
        if (infoWindow != null) {
            ImageView image = markerViews.get(infoWindowMarker);
            if (image != null) {
                infoWindow.setTranslationX(image.getTranslationX() + image.getMeasuredWidth() / 2f - infoWindow.getMeasuredWidth() / 2f);
                infoWindow.setTranslationY(image.getTranslationY() - infoWindow.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionChildren();
    }

    /**
     * Sees every touch, also those aimed at a marker image, and takes them over once they turn
     * into a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasDragging = dragging;
        trackDrag(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !wasDragging) {
            map.onMapTapped(fromScreenLocation(event.getX(), event.getY()));
        }
        return true;
    }

    private boolean trackDrag(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    // As the SDK's map view does: a parent (a pager, a scroll view) must not take
                    // the drag over.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // The point that was under the finger stays under it.
                    map.dragCameraTo(fromScreenLocation(getWidth() / 2f + lastX - x, getHeight() / 2f + lastY - y));
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragEnded();
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    // ---- projection ----

    private double worldSize(float zoom) {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng point) {
        double latitude = Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, point.latitude));
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    PointF toScreenLocation(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double dx = mercatorX(point) - mercatorX(camera.target);
        // The shorter way round the world.
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double dy = mercatorY(point) - mercatorY(camera.target);
        return new PointF((float) (getWidth() / 2.0 + dx * size), (float) (getHeight() / 2.0 + dy * size));
    }

    LatLng fromScreenLocation(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double mx = mercatorX(camera.target) + (x - getWidth() / 2.0) / size;
        double my = mercatorY(camera.target) + (y - getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, mx * 360 - 180);
    }
}

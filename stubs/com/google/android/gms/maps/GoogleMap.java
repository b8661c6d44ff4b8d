// Stand-in for the Maps SDK GoogleMap (a renderer stand-in: no tiles are drawn). It keeps the map
// type, the my-location flag, the UiSettings, the camera and a live list of markers, and runs the
// listeners the way the SDK does; an info window comes only from the app's adapter. Its view (MapLayout, made by MapFragment) shows each marker as a
// tappable image, and turns taps and drags into marker clicks, map clicks and camera moves.
// getMarkers() is the stand-in's own reading aid.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();

    private volatile int mapType = MAP_TYPE_NORMAL;
    private volatile boolean myLocationEnabled;
    private volatile CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);

    private OnCameraChangeListener onCameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    // Main thread only.
    private MapLayout view;
    private volatile Marker infoWindowMarker;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** There are no indoor maps to show. */
    public void setIndoorEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MapMarker(this, options);
        synchronized (markers) {
            markers.add(marker);
        }
        refreshMarkerViews();
        return marker;
    }

    /**
     * Removes every marker (and so any open info window).
     */
    public void clear() {
        synchronized (markers) {
            markers.clear();
        }
        refreshMarkerViews();
    }

    /**
     * A snapshot of the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<Marker>(markers);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Sets the camera at once; the camera change listener hears of it on the main thread.
     */
    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(cameraPosition));
        notifyCameraChange();
    }

    /**
     * The animation is instant: the camera ends up where moveCamera would put it.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // ---- used by MapMarker ----

    void removeMarker(Marker marker) {
        synchronized (markers) {
            markers.remove(marker);
        }
        refreshMarkerViews();
    }

    void showInfoWindow(final Marker marker) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isOnMap(marker)) {
                    return;
                }
                View window = null;
                if (infoWindowAdapter != null) {
                    window = infoWindowAdapter.getInfoWindow(marker);
                    if (window == null) {
                        window = infoWindowAdapter.getInfoContents(marker);
                    }
                }
                if (window == null) {
                    return;
                }
                infoWindowMarker = marker;
                if (view != null) {
                    view.showInfoWindow(marker, window);
                }
            }
        });
    }

    // ---- used by MapFragment and MapLayout (main thread) ----

    void attachView(MapLayout mapView) {
        view = mapView;
        infoWindowMarker = null;
        if (view != null) {
            view.showMarkers(getMarkers());
        }
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * A tap on a marker's image: the click listener first; unless it consumes the tap, the camera
     * moves to the marker and its info window opens.
     */
    void onMarkerTapped(Marker marker) {
        OnMarkerClickListener listener = onMarkerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /**
     * A tap on the map away from the markers closes the info window and reports the point.
     */
    void onMapTapped(LatLng point) {
        hideInfoWindow();
        OnMapClickListener listener = onMapClickListener;
        if (listener != null) {
            listener.onMapClick(point);
        }
    }

    /**
     * A drag in progress moves the camera without telling the listener; dragEnded does that once.
     */
    void dragCameraTo(LatLng target) {
        setCamera(CameraPosition.fromLatLngZoom(target, cameraPosition.zoom));
    }

    void dragEnded() {
        notifyCameraChange();
    }

    // ---- internals ----

    private void setCamera(CameraPosition position) {
        cameraPosition = position;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.positionChildren();
                }
            }
        });
    }

    private void notifyCameraChange() {
        final CameraPosition position = cameraPosition;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = onCameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(position);
                }
            }
        });
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        if (view != null) {
            view.hideInfoWindow();
        }
    }

    private boolean isOnMap(Marker marker) {
        synchronized (markers) {
            return markers.contains(marker);
        }
    }

    /**
     * Brings the view in line with the marker list. Markers may be added or removed from any
     * thread; the view follows on the main thread.
     */
    private void refreshMarkerViews() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Marker shown = infoWindowMarker;
                if (shown != null && !isOnMap(shown)) {
                    hideInfoWindow();
                }
                if (view != null) {
                    view.showMarkers(getMarkers());
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

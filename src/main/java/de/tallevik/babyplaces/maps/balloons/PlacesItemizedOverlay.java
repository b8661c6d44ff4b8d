/*
 * Holds place pins in a list that the base balloon overlay reads through createItem and size after
 * each populate call, and turns touch and draw passes into position and zoom reports for an
 * optional listener. Each touch event goes first through a gesture detector and then to the base
 * class. In the detector, scrolls report the new center and zoom together with the previous ones,
 * single taps hide the balloon, and double taps zoom in. Non-shadow draw passes compare the map's
 * zoom level with the last one seen and report a change. Tapping a pin records an analytics event,
 * and tapping its balloon opens the place's details from the host fragment.
 */
package de.tallevik.babyplaces.maps.balloons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import de.tallevik.babyplaces.activities.IMapController;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.utils.LogWrapper;

import java.util.ArrayList;

public class PlacesItemizedOverlay extends BalloonItemizedOverlay<PlaceOverlayItem> {

    /**
     * Backing list for the pins; the index the base class passes to createItem, onTap and
     * onBalloonTap is a position in this list.
     */
    private ArrayList<PlaceOverlayItem> m_overlays = new ArrayList<PlaceOverlayItem>();
    private final Fragment hostFragment;
    private Context context;

    // Listener which is informed about changes in the position and the zoom-level
    private IMapController.OnPositionOrZoomChangedListener positionAndZoomListener;
    // Gesture detector which reports panning and movements to the listener
    private GestureDetector gestureDetector;
    /**
     * Zoom level seen by the last non-shadow draw pass, or -1 before the first one; only draw
     * reads it, separately from lastZoom.
     */
    private int zoomLevel = -1;
    /**
     * Previous center and zoom reported on scroll; they stay null and -1 until the first scroll,
     * and draw may also set lastPos when a zoom change arrives first.
     */
    protected GeoPoint lastPos;
    protected int lastZoom = -1;

    /**
     * The booleans returned here do not decide what the map receives, because onTouchEvent ignores
     * the detector's result and always passes the event to the base class.
     */
    GestureDetector.OnGestureListener updatePlacesMapMoveDetector = new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogWrapper.d("fling", String.format("flinged: vx=%.2f; vy=%.2f", velocityX, velocityY));
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (positionAndZoomListener != null) {
                long start = System.currentTimeMillis();
                GeoPoint newPos = getMapView().getMapCenter();
                int newZoom = getMapView().getZoomLevel();
                // Init lastPos if it isn't yet
                if (lastPos == null) {
                    // On the first scroll the previous values are filled from the current ones, so
                    // the listener gets an unchanged pair, for example zoom 12 and 12, instead of
                    // a null position or -1.
                    lastPos = newPos;
                }
                // Init lastZoom if it isn't yet
                if (lastZoom == -1) {
                    lastZoom = newZoom;
                }
                // The latitude and longitude spans go along with the positions so the listener
                // also gets the size of the visible area.
                positionAndZoomListener.onPositionChanged(newPos, lastPos, newZoom, lastZoom, getMapView().getLatitudeSpan(),
                        getMapView().getLongitudeSpan());
                // Stored after notifying, so the next scroll reports this scroll's center and zoom
                // as the previous ones.
                lastPos = newPos;
                lastZoom = newZoom;
                long end = System.currentTimeMillis();
                LogWrapper.d("motion", String.format("scrolled: dx=%.2f; dy=%.2f; notification time=%d ms", distanceX, distanceY, (end - start)));
            }
            // return false, so the scroll event is not consumed here
            return false;
        }

        public boolean onSingleTapUp(MotionEvent ev) {
            if (positionAndZoomListener != null) {
                LogWrapper.d("motion", String.format("tapUp: x=%.2f; y=%.2f", ev.getX(), ev.getY()));
            }
            // Runs on every single tap, whether or not a listener is set.
            hideBalloon();
            return super.onSingleTapUp(ev);
        }

        public boolean onDoubleTap(MotionEvent event) {
            // The resulting zoom change is not reported here; the next draw pass detects it
            // through zoomLevel.
            getMapView().getController().zoomIn();
            return true;

        }
    };

    public PlacesItemizedOverlay(Fragment hostFragment, Drawable pin, MapView mapView) {
        super(pin, mapView);

        this.hostFragment = hostFragment;
        this.context = mapView.getContext();
        // Runs after context is assigned, because the detector is built with it.
        initGestureDetector(updatePlacesMapMoveDetector);
    }

    private void initGestureDetector(GestureDetector.OnGestureListener gestureDetectorListener) {
        if (gestureDetectorListener != null) {
            gestureDetector = new GestureDetector(context, gestureDetectorListener);
        }
    }

    public void addOverlay(PlaceOverlayItem overlay) {
        m_overlays.add(overlay);
        // Repopulating after each add lets the base class pick up the new size, so adding n pins
        // repopulates n times.
        populate();
    }

    @Override
    protected PlaceOverlayItem createItem(int i) {
        return m_overlays.get(i);
    }

    @Override
    public int size() {
        return m_overlays.size();
    }

    @Override
    protected boolean onTap(int index) {
        // Let the base class handle the tap first
        boolean baseRet = super.onTap(index);

        // The analytics event is recorded only when the base class reports that it handled the
        // tap.
        if (baseRet) {
            PlaceOverlayItem overlayItem = getItem(index);
            BPAnalyticsConstants.GAT_MAP_PLACE_PIN_CLICKED.trackEvent(String.format("Tapped PlaceID: %s", overlayItem.getPlace().getIdentifier()));
        }
        return baseRet;
    }

    @Override
    protected boolean onBalloonTap(int index) {
        // Reads the same list that createItem serves, so index refers to the same pin in both.
        PlaceOverlayItem item = m_overlays.get(index);
        Place place = item.getPlace();
        MainActivity.showPlaceDetails(hostFragment, place, item.getSelectedCategories());
        return true;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // First check if we need shadow rendering
        if (!shadow) {
            // Zoom is checked only on the non-shadow pass, so a frame drawn in both modes is
            // compared once.
            super.draw(canvas, mapView, false);
            // Check, if the zoom level changed or initialize if not set
            if (zoomLevel == -1) {
                zoomLevel = mapView.getZoomLevel();
            } else if (zoomLevel != mapView.getZoomLevel()) {
                // Center position didn't change, but zoom level changed
                if (lastPos == null) {
                    // Both position arguments below are lastPos, which can be the center of the
                    // last scroll rather than the current one. For example, with zoomLevel 12 and
                    // the map now at 13, the listener gets onZoomChanged(lastPos, lastPos, 13,
                    // 12), and zoomLevel then becomes 13.
                    lastPos = mapView.getMapCenter();
                }
                if (positionAndZoomListener != null) {
                    positionAndZoomListener.onZoomChanged(lastPos, lastPos, mapView.getZoomLevel(), zoomLevel);
                }
                zoomLevel = mapView.getZoomLevel();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev, MapView mapView) {
        if (gestureDetector != null) {
            // Gives the detector every event before the base class sees it.
            gestureDetector.onTouchEvent(ev);
        }
        // and call base class touch event, so the other events are dispatched correctly
        return super.onTouchEvent(ev, mapView);
    }

    /**
     * Populates the overlay, so an overlay without items can be drawn safely.
     */
    public void emptyOverlayCrashFix() {
        // Calling populate with an empty list makes the base class register zero items before the
        // overlay is drawn.
        populate();
    }

    // --------------- Getter & Setter ---------------

    public IMapController.OnPositionOrZoomChangedListener getPositionAndZoomListener() {
        return positionAndZoomListener;
    }

    public void setPositionAndZoomListener(IMapController.OnPositionOrZoomChangedListener positionAndZoomListener) {
        this.positionAndZoomListener = positionAndZoomListener;
    }
}

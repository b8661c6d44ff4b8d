package de.tallevik.babyplaces.maps.balloons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay of the legacy map that no screen shows: it keeps its map view; no balloon is
 * built, so onBalloonTap is not reached and hideBalloon has nothing to hide.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    private final MapView mapView;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    public MapView getMapView() {
        return mapView;
    }

    protected boolean onBalloonTap(int index) {
        return false;
    }

    public void hideBalloon() {
    }
}

package de.tallevik.babyplaces.maps.balloons;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows a balloon on the map when an item is tapped; a tap on the balloon
 * goes to onBalloonTap with the item's index.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    private final MapView mapView;
    private BalloonOverlayView balloonView;
    private int currentFocusedIndex = -1;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Called when the balloon of the item at index is tapped; returns whether the tap was handled.
     */
    protected boolean onBalloonTap(int index) {
        return false;
    }

    @Override
    protected boolean onTap(int index) {
        currentFocusedIndex = index;
        if (balloonView == null) {
            balloonView = new BalloonOverlayView(mapView.getContext(), 0);
            balloonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBalloonTap(currentFocusedIndex);
                }
            });
            mapView.addView(balloonView);
        }
        Item item = getItem(index);
        if (item instanceof PlaceOverlayItem) {
            PlaceOverlayItem placeItem = (PlaceOverlayItem) item;
            balloonView.setData(placeItem.getPlace(), placeItem.getSelectedCategories(), true);
            balloonView.startLoadImageTask();
        }
        balloonView.setVisibility(View.VISIBLE);
        return true;
    }

    public void hideBalloon() {
        if (balloonView != null) {
            balloonView.setVisibility(View.GONE);
        }
    }
}

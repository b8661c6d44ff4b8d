package de.tallevik.babyplaces.maps.balloons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

import java.util.List;

/**
 * Map marker for a place: the balloon view (collapsed or expanded) with the category icon is drawn
 * into a bitmap that becomes the marker image. The snippet carries the place id, which the map
 * uses to find the place of a tapped marker.
 */
public class CustomMarker {

    private final Context mContext;
    private final Place mPlace;
    private final List<PlaceCategoryDefinition> mSelectedCategories;
    private final String mPlaceId;
    private final boolean mExpanded;

    public CustomMarker(Context context, Place place, List<PlaceCategoryDefinition> selectedCategories, String placeId, boolean expanded) {
        mContext = context;
        mPlace = place;
        mSelectedCategories = selectedCategories;
        mPlaceId = placeId;
        mExpanded = expanded;
    }

    public MarkerOptions getMarker(Bitmap categoryIcon) {
        BalloonOverlayView balloon = createBalloon();
        balloon.icon.setImageBitmap(categoryIcon);
        return createMarker(balloon);
    }

    public MarkerOptions getMarker(Drawable categoryIcon) {
        BalloonOverlayView balloon = createBalloon();
        balloon.icon.setImageDrawable(categoryIcon);
        return createMarker(balloon);
    }

    private BalloonOverlayView createBalloon() {
        BalloonOverlayView balloon = new BalloonOverlayView(mContext, 0);
        balloon.setData(mPlace, mSelectedCategories, mExpanded);
        return balloon;
    }

    private MarkerOptions createMarker(BalloonOverlayView balloon) {
        return new MarkerOptions()
                .position(new LatLng(mPlace.getLatitude(), mPlace.getLongitude()))
                .snippet(mPlaceId)
                .title(mPlace.getName())
                .icon(BitmapDescriptorFactory.fromBitmap(renderToBitmap(balloon)));
    }

    private static Bitmap renderToBitmap(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // A bitmap needs at least one pixel each way, even if the view measured empty.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

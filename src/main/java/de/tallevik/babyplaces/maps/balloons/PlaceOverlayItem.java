/*
 * Represents a Place as an item on a com.google.android.maps overlay, using the place's name as
 * title and its address as snippet. setMarker keeps the raw icon and wraps it in a layered pin
 * drawable, and business places get a halo tinted with their main category's colour.
 * startLoadImageTask loads the category icon asynchronously and passes the bitmap to setMarker
 * when loading completes. If no category matches, it calls setMarker(null), and the default
 * all_places icon is used. The static bound helpers position a drawable relative to the item's
 * geographic point.
 */
package de.tallevik.babyplaces.maps.balloons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;

import java.util.List;

public class PlaceOverlayItem extends OverlayItem {
    private final Context context;
    private final Place place;
    private Drawable icon;
    private final List<PlaceCategoryDefinition> selectedCategories;
    private static final String TAG = PlaceOverlayItem.class.getSimpleName();

    public PlaceOverlayItem(GeoPoint point, Context context, Place place, List<PlaceCategoryDefinition> selectedCategories) {
        // place is dereferenced here, so it must be non-null.
        super(point, place.getName(), place.getAddress());
        this.context = context;
        this.place = place;
        this.selectedCategories = selectedCategories;
    }

    /**
     * icon keeps the drawable exactly as passed, possibly null, while the overlay receives the
     * wrapped pin. A colour is set only for a business place with a compatible main category;
     * other places get the plain pin without a halo.
     */
    @Override
    public void setMarker(Drawable marker) {
        icon = marker;

        Integer color = null;

        if (null != place && place.getIsBusinessPlaceBoolean()) {
            PlaceCategoryRating mainCategory = PlaceCategoryRating.chooseCompatibleCategory(selectedCategories, place.getCategories());
            if (null != mainCategory) {
                color = mainCategory.getColor();
            }
        }
        super.setMarker(prepareMarker(context, marker, color));
    }

    /**
     * A null marker is replaced by the all_places drawable, so the icon layer is never empty.
     */
    public static Drawable prepareMarker(Context context, Drawable marker, Integer color) {
        if (null == marker) {
            marker = context.getResources().getDrawable(R.drawable.all_places);
        }

        // With a gravity set, the bitmap is drawn at its own size in the top-left of its layer
        // instead of being stretched over the layer bounds.
        if (marker instanceof BitmapDrawable) {
            ((BitmapDrawable) marker).setGravity(Gravity.TOP | Gravity.LEFT);
        }

        Drawable background = context.getResources().getDrawable(R.drawable.d00_ui_global_map_pin_naked_scalable);
        LayerDrawable drawable;

        if (color != null) {
            // mutate() keeps changes to this layer drawable from affecting other drawables loaded
            // from the same resource.
            drawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.map_pin_ext);
            drawable.mutate();

            Drawable halo = context.getResources().getDrawable(R.drawable.d00_ui_global_map_pin_mask_scalable);
            // SRC_IN paints the colour only where the mask is opaque, which tints the halo shape.
            halo.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            halo.mutate();
            drawable.setDrawableByLayerId(R.id.map_pin_halo, halo);

        } else {
            drawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.map_pin);
            drawable.mutate();
        }

        // Both pin variants receive the same background layer and icon layer; only the halo
        // differs.
        drawable.setDrawableByLayerId(R.id.map_pin_background, background);
        drawable.setDrawableByLayerId(R.id.map_pin_icon, marker);

        // The pin's bottom tip is anchored on the geographic point.
        return boundCenterBottom(drawable);
    }

    /**
     * The small icon is loaded as a square of size_category_icon_small pixels. On completion the
     * bitmap goes through setMarker, which rebuilds the pin around it.
     */
    public void startLoadImageTask() {
        if (null != place) {
            PlaceCategoryRating mainCategory = PlaceCategoryRating.chooseCompatibleCategory(getSelectedCategories(), place.getCategories());
            if (null != mainCategory) {
                int smallIconSize = context.getResources().getDimensionPixelSize(R.dimen.size_category_icon_small);

                ImageSize targetSize = new ImageSize(smallIconSize, smallIconSize);
                ImageLoader.getInstance().loadImage(PlaceCategoryDefinition.getSmallIconUriForCategory(context, mainCategory), targetSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setMarker(new BitmapDrawable(context.getResources(), loadedImage));
                    }
                });
            } else {
                setMarker(null);
            }
        } else {
            setMarker(null);
        }
    }




    /**
     * Binds a {@link Drawable} to a bounding box whose center is placed at a geographical
     * location.
     *
     * @param drawable The drawable to bind.
     * @return The bound drawable.
     */
    public static Drawable boundCenter(Drawable drawable) {
        // Example: with a width of 31 and a height of 20, the bounds are left -15, top -10, right
        // 16, bottom 10, and (0,0) lies at the centre.
        int w = drawable.getIntrinsicWidth();
        int w2 = w / 2;
        int h = drawable.getIntrinsicHeight();
        int h2 = h / 2;
        drawable.setBounds(-w2, -h2, w - w2, h - h2);
        return drawable;
    }

    /**
     * Binds a {@link Drawable} to a bounding box where the center of its bottom line is placed
     * at a geographical location and its bottom tip points to the geographical location.
     *
     * @param drawable The drawable to bind.
     * @return The bound drawable.
     */
    public static Drawable boundCenterBottom(Drawable drawable) {
        // Example: with a width of 31 and a height of 40, the bounds are left -15, top -39, right
        // 16, bottom 1. The height stays 40, and the bottom pixel row sits at y=0.
        int w = drawable.getIntrinsicWidth();
        int w2 = w / 2;
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w2, -h + 1, w - w2, 1);
        return drawable;
    }

    public Place getPlace() {
        return place;
    }

    /**
     * Returns the unwrapped icon from the last setMarker call. It is null before the first call
     * and after setMarker(null).
     */
    public Drawable getIcon() {
        return icon;
    }

    public List<PlaceCategoryDefinition> getSelectedCategories() {
        return selectedCategories;
    }
}

/*
 * Feeds a list of places into a list view, one PlaceListCell per row. Each cell inflates one
 * layout holding two alternative row layouts, a plain one and a business one, and shows only the
 * one that matches the place. getView reuses a recycled cell when it can and calls setPlace.
 * setPlace picks a marker category from the place's categories and the categories last passed to
 * setSelectedCategorties, loads icons and images through the shared ImageLoader, and colours the
 * row. It also formats the distance and switches the special and favourite indicators. The
 * selected categories are read at bind time, so a change only shows in rows bound after it.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryBase;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.widgets.RatingBarWithColor;

import java.util.List;

public class PlacesListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Place> places;

    /**
     * Stays null until setSelectedCategorties is called and is handed as-is to
     * PlaceCategoryRating.chooseCompatibleCategory on every bind.
     */
    private List<PlaceCategoryDefinition> selectedCategories;

    /**
     * Decides whether rating bars are drawn white or in the category colour.
     */
    private boolean isBabyApp;

    /**
     * Keeps the caller's list reference; rows already on screen keep their colours until they are
     * bound again.
     */
    public void setSelectedCategorties(List<PlaceCategoryDefinition> categories) {
        selectedCategories = categories;
    }

    public PlacesListAdapter(Context context, List<Place> places) {
        this.context = context;
        this.places = places;

        // Read once from a boolean resource, so the flag is fixed for the adapter's lifetime.
        isBabyApp = context.getResources().getBoolean(R.bool.is_babyplaces);
    }

    @Override
    public int getCount() {
        // A null place list behaves as an empty list instead of throwing.
        if (places != null) {
            return places.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null, and setPlace then returns early without
        // rebinding the cell.
        if (places != null && places.size() > position) {
            return places.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow rows, not places, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The instanceof test also rejects a null convertView, so a new cell is built whenever
        // nothing reusable is offered.
        if (convertView instanceof PlaceListCell) {
            view = convertView;
        } else {
            view = new PlaceListCell(context);
        }
        ((PlaceListCell)view).setPlace((Place) getItem(position));
        return view;
    }

    class PlaceListCell extends RelativeLayout {
        private static final int COLOR_MASK_ALPHA = 0xFF000000;
        private static final int COLOR_MASK_RESET_ALPHA = 0x00FFFFFF;
        /**
         * Views of the plain row layout, shown for places that are not business places.
         */
        ViewGroup root;
        ImageView icon;
        ImageView likeIcon;
        TextView distance;
        TextView title;
        TextView address;
        TextView city;
        RatingBarWithColor rating;

        /**
         * Views of the special section, shown only when at least one of the place's categories is
         * special.
         */
        ViewGroup specialRoot;
        ImageView specialIcon;
        ViewGroup specialView;

        /**
         * Views of the business row layout, the alternative to the plain layout above.
         */
        ViewGroup rootBusiness;
        ImageView imageBusiness;
        ImageView iconBusiness;
        TextView distanceBusiness;
        TextView titleBusiness;
        TextView addressBusiness;
        TextView cityBusiness;
        RatingBarWithColor ratingBusiness;
        ImageView likeIconBusiness;

        ViewGroup top;
        /**
         * Receives one dynamically created icon per special category on each bind.
         */
        ViewGroup bottom;

        /**
         * Each constructor ends in init, so every view field is set whichever constructor the
         * framework or the adapter uses.
         */
        public PlaceListCell(Context context) {
            super(context);

            init();
        }

        public PlaceListCell(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            init();
        }

        public PlaceListCell(Context context, AttributeSet attrs) {
            super(context, attrs);

            init();
        }

        private void init(){
            // Attaching to this cell makes the inflated views its children, which the findViewById
            // lookups below depend on.
            LayoutInflater.from(getContext()).inflate(R.layout.cell_places_list, this, true);

            root = findViewById(R.id.cell_root);
            icon = findViewById(R.id.icon);
            likeIcon = findViewById(R.id.like_icon);
            distance = findViewById(R.id.distance);
            title = findViewById(R.id.title);
            address = findViewById(R.id.address);
            city = findViewById(R.id.city);
            rating = findViewById(R.id.rating);
            specialIcon = findViewById(R.id.special_icon);
            specialView = findViewById(R.id.special_view);

            rootBusiness = findViewById(R.id.cell_root_business);
            imageBusiness = findViewById(R.id.image_business);
            iconBusiness = findViewById(R.id.icon_business);
            distanceBusiness = findViewById(R.id.distance_business);
            titleBusiness = findViewById(R.id.title_business);
            addressBusiness = findViewById(R.id.address_business);
            cityBusiness = findViewById(R.id.city_business);
            ratingBusiness = findViewById(R.id.rating_business);
            likeIconBusiness = findViewById(R.id.like_icon_business);

            top = findViewById(R.id.top);
            bottom = findViewById(R.id.bottom);
            specialRoot = findViewById(R.id.special_root);
        }

        public void setPlace(final Place place){
            if (place == null) {
                return;
            }

            // Binding has to cover everything a recycled cell may still show from its previous
            // place: special icons, rating, colours, texts, visibility of both layouts and the
            // favourite icons.
            List<PlaceCategoryRating> categories = place.getCategories();

            // Clearing first stops a recycled cell from piling up special icons from every place
            // it has shown.
            bottom.removeAllViews();
            boolean isSpecial = false;
            if (categories != null && categories.size() > 0) {
                // A null result sends the cell to resetRatingUI, the same as a place with no
                // categories.
                PlaceCategoryRating markerCategory = PlaceCategoryRating.chooseCompatibleCategory(selectedCategories, categories);
                for (PlaceCategoryRating category : categories) {
                    // Each special category adds one square icon of size_category_icon_36 with a
                    // right margin, so three special categories give three icons in a row.
                    if (category.isSpecial()) {
                        ImageView specialIcon = new ImageView(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.size_category_icon_36), (int)getResources().getDimension(R.dimen.size_category_icon_36));
                        params.setMargins(0, 0, (int)getResources().getDimension(R.dimen.add_place_screen_padding), 0);
                        specialIcon.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage(PaidPlace.imageUrlAppendBase(category.getIconImagePath() + "icon.png"), specialIcon);
                        bottom.addView(specialIcon);
                        isSpecial = true;
                    }
                }

                if (markerCategory != null) {
                    float ratingValue = markerCategory.getRating();

                    // Business rows take their icon, colour and fallback header image from the
                    // first category in the place's list, while the rating value still comes from
                    // the marker category.
                    if (place.getIsBusinessPlaceBoolean()) {
                        ImageLoader.getInstance().displayImage(PlaceCategoryDefinition.getIconUriForCategory(getContext(), categories.get(0)), iconBusiness);
                        int color = PlaceCategoryDefinition.getColorForCategory(getContext(), categories.get(0));

                        List<String> slideImages = place.getSlideImages();
                        if (slideImages != null && !slideImages.isEmpty()) {
                            // The first slide image becomes the header, and if loading it fails,
                            // the listener swaps in the first category's category.jpg.
                            ImageLoader.getInstance().displayImage(PaidPlace.imageUrlAppendBase(slideImages.get(0)), imageBusiness, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ImageLoader.getInstance().displayImage(PaidPlace.imageUrlAppendBase(categories.get(0).getIconImagePath() + "category.jpg"), imageBusiness);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        } else {
                            // Without slide images the category header image is shown straight
                            // away.
                            ImageLoader.getInstance().displayImage(PaidPlace.imageUrlAppendBase(categories.get(0).getIconImagePath() + "category.jpg"), imageBusiness);
                        }
                        specialView.setBackgroundColor(color);
                        ratingBusiness.setRating(ratingValue);
                        ratingBusiness.setVisibility(View.VISIBLE);
                        // On the baby app the rating bar is white; otherwise it takes the category
                        // colour.
                        ratingBusiness.setColor(isBabyApp ? ContextCompat.getColor(context, R.color.text_color_white) : color);
                    } else {
                        ImageLoader.getInstance().displayImage(PlaceCategoryDefinition.getIconUriForCategory(getContext(), markerCategory), icon);
                        int color = PlaceCategoryDefinition.getColorForCategory(getContext(), markerCategory);
                        // This check goes through the application object rather than the isBabyApp
                        // field read from resources.
                        if (BabyPlacesApplication.getInstance().isBabyPlacesApp()) {
                            root.setBackgroundColor(color);
                        }

                        // Plain rows without special categories get a transparent special view, so
                        // no colour is left over from a previous place.
                        if (isSpecial) {
                            specialView.setBackgroundColor(color);
                        } else {
                            specialView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                        }
                        rating.setRating(ratingValue);
                        rating.setVisibility(View.VISIBLE);
                        rating.setColor(isBabyApp ? ContextCompat.getColor(context, R.color.text_color_white) : color);
                    }
                } else {
                    // Reached when no category is compatible with the selection.
                    resetRatingUI();
                }
            } else {
                // Reached when the place has a null or empty category list.
                resetRatingUI();
            }

            String distanceText;
            // Distances under 1000 go through distance_m rounded up to a whole number, so 412.3
            // shows as 413 and 999.2 as 1000. Larger values are scaled by 0.001 for distance_km,
            // so 2350 is passed as 2.35.
            if (place.getDistance() < 1000) {
                distanceText = getContext().getString(R.string.distance_m, (int)Math.ceil(place.getDistance()));
            } else {
                distanceText = getContext().getString(R.string.distance_km, place.getDistance() * 0.001d);
            }

            // Exactly one of the two row layouts is visible, and only its texts are filled.
            if (!place.getIsBusinessPlaceBoolean()) {
                rootBusiness.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);

                distance.setText(distanceText);
                title.setText(place.getName());
                address.setText(place.getAddress());
                city.setText(place.getCity());
            } else {
                root.setVisibility(View.GONE);
                rootBusiness.setVisibility(View.VISIBLE);

                distanceBusiness.setText(distanceText);
                titleBusiness.setText(place.getName());
                addressBusiness.setText(place.getAddress());
                cityBusiness.setText(place.getCity());
            }

            // When special, plain rows get a 70 percent white backing behind the special icons,
            // while business rows keep it transparent.
            if (isSpecial) {
                specialRoot.setVisibility(View.VISIBLE);
                specialIcon.setVisibility(View.VISIBLE);
                specialView.setVisibility(View.VISIBLE);

                if (!place.getIsBusinessPlaceBoolean()) {
                    bottom.setBackgroundColor(ContextCompat.getColor(context, R.color.white_transparent_70));
                } else {
                    bottom.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
            } else {
                specialRoot.setVisibility(View.GONE);
                specialIcon.setVisibility(View.GONE);
                specialView.setVisibility(View.GONE);
            }

            // The favourite icon is shown only in the layout that is visible; both stay hidden for
            // a place that is not a favourite.
            if (place.getIsFavouritePlaceBoolean()) {
                if (place.getIsBusinessPlaceBoolean()) {
                    this.likeIcon.setVisibility(View.GONE);
                    this.likeIconBusiness.setVisibility(View.VISIBLE);
                } else {
                    this.likeIcon.setVisibility(View.VISIBLE);
                    this.likeIconBusiness.setVisibility(View.GONE);
                }
            } else {
                this.likeIcon.setVisibility(View.GONE);
                this.likeIconBusiness.setVisibility(View.GONE);
            }
        }

        /**
         * Resets both layouts, so a recycled row keeps no rating, category icon or header image of
         * the place it showed before.
         */
        private void resetRatingUI() {
            rating.setVisibility(View.INVISIBLE);
            title.setTextColor(PlaceCategoryDefinition.getDefaultColorForCategory(getContext()));
            icon.setImageResource(R.drawable.all_places);
            root.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            ratingBusiness.setVisibility(View.INVISIBLE);
            iconBusiness.setImageResource(R.drawable.all_places);
            imageBusiness.setImageDrawable(null);
        }
    }
}

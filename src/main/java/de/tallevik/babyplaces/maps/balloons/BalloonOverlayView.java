/*
 * Builds the balloon shown for a place on the map. The constructor inflates the balloon_overlay
 * layout into an inner LinearLayout and caches its child views. setData fills the title, the
 * rating and up to three indicator icons, and switches between an expanded section (large size)
 * and a collapsed one. startLoadImageTask loads the category icon from the place and categories
 * kept by the last setData call, so setData has to run first. expand and collapse toggle which of
 * the two sections is visible.
 */
package de.tallevik.babyplaces.maps.balloons;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.widgets.RatingBarWithColor;

import java.util.List;

public class BalloonOverlayView extends FrameLayout {
    private final Context mContext;
    private Place mPlace;
    /**
     * Kept together with mPlace so startLoadImageTask can pick the same main category that setData
     * used.
     */
    private List<PlaceCategoryDefinition> mSelectedCategories;
    ImageView icon;
    TextView title;
    RatingBarWithColor rating;
    /**
     * pin is the background image of the expanded section and pinSmall that of the collapsed
     * section. pin1 to pin3 are the indicator slots of the collapsed section, and expandPin1 to
     * expandPin3 are those of the expanded section.
     */
    ImageView pin;
    ImageView pinSmall;
    ImageView expandPin1;
    ImageView expandPin2;
    ImageView expandPin3;
    ImageView pin1;
    ImageView pin2;
    ImageView pin3;

    private LinearLayout layout;
    private ViewGroup root;
    private ViewGroup expanded;
    private ViewGroup collapse;

    /**
     * balloonBottomOffset becomes the bottom padding, in pixels, which lifts the balloon content
     * above the bottom edge of this frame.
     */
    public BalloonOverlayView(Context context, int balloonBottomOffset) {

        super(context);
        mContext = context;

        setPadding(10, 0, 10, balloonBottomOffset);

        layout = new LinearLayout(context);
        layout.setVisibility(VISIBLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a root is passed, the inflated views are attached to layout and the returned
        // view is layout itself, so the lookups below search its children.
        View view = inflater.inflate(R.layout.balloon_overlay, layout);

        root = view.findViewById(R.id.balloon_main_layout);
        expanded = view.findViewById(R.id.expand);
        collapse = view.findViewById(R.id.collapse);

        pin = view.findViewById(R.id.pin);
        pin1 = view.findViewById(R.id.pin1);
        pin2 = view.findViewById(R.id.pin2);
        pin3 = view.findViewById(R.id.pin3);

        expandPin1 = view.findViewById(R.id.expand_pin1);
        expandPin2 = view.findViewById(R.id.expand_pin2);
        expandPin3 = view.findViewById(R.id.expand_pin3);

        pinSmall = view.findViewById(R.id.small_pin);

        icon = view.findViewById(R.id.balloon_item_icon);

        title = view.findViewById(R.id.balloon_item_title);
        rating = view.findViewById(R.id.balloon_item_rating);

        // The inner layout wraps its content and is placed with no gravity, at the frame's
        // top-left inside the padding.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;

        addView(layout, params);
    }

    /**
     * A null place leaves all child views as they were, apart from making the layout visible.
     * Indicator views are hidden first and shown again for the place's flags, so a reused view
     * keeps no icon of an earlier place.
     */
    public void setData(Place place, List<PlaceCategoryDefinition> selectedCategories, boolean largeSize) {
        mPlace = place;
        mSelectedCategories = selectedCategories;

        layout.setVisibility(VISIBLE);
        if (null != place) {
            // Each of the three flags adds one indicator icon. The loop stops at the first
            // category marked special.
            boolean isBusiness = place.getIsBusinessPlaceBoolean();
            boolean isFavorite = place.getIsFavouritePlaceBoolean();
            boolean hasSpecialRating = false;

            for (PlaceCategoryRating category : place.getCategories()) {
                if (category.isSpecial()) {
                    hasSpecialRating = true;
                    break;
                }
            }

            for (ImageView indicator : new ImageView[] {pin1, pin2, pin3, expandPin1, expandPin2, expandPin3})
                indicator.setVisibility(GONE);

            // Ranges from 0 to 3 and picks the background drawable sized for that many icons.
            int iconsCount = 0;
            if (isBusiness) iconsCount++;
            if (isFavorite) iconsCount++;
            if (hasSpecialRating) iconsCount++;

            // A place without a name hides the title instead of showing empty text.
            if (place.getName() != null) {
                title.setVisibility(VISIBLE);
                title.setText(place.getName());
            } else {
                title.setVisibility(GONE);
            }

            if (largeSize) {
                expand();


                // The main category is chosen from the place's categories using the selected
                // categories. Its colour tints both the rating bar and the title. With no
                // categories, or no compatible one, the rating bar is hidden and the title falls
                // back to the default category colour.
                if (null != place.getCategories() && place.getCategories().size() > 0) {
                    PlaceCategoryRating mainCategory = PlaceCategoryRating.chooseCompatibleCategory(selectedCategories, place.getCategories());
                    if (null != mainCategory) {
                        int color = mainCategory.getColor();
                        rating.setRating(mainCategory.getRating());
                        rating.setColor(color);
                        title.setTextColor(color);
                        rating.setVisibility(VISIBLE);
                    } else {
                        rating.setVisibility(GONE);
                        title.setTextColor(ContextCompat.getColor(getContext(), R.color.category_color_default));
                    }
                } else {
                    rating.setVisibility(GONE);
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.category_color_default));
                }
                // Example: a business place that is also a favourite gives iconsCount 2 and the
                // two-icon background.
                switch (iconsCount) {
                    case 3:
                        pin.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pin_expanded_3_icons_no_peak));
                        break;
                    case 2:
                        pin.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pin_expanded_2_icons_no_peak));
                        break;
                    case 1:
                        pin.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pin_expanded_1_icon_no_peak));
                        break;
                    case 0:
                    default:
                        pin.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pin_expanded_no_peak));
                        break;
                }

                // Icons fill the first free slots in a fixed order: star for business, love list
                // for favourite, label for special. Example: a favourite with a special rating but
                // no business flag puts the love icon in slot 1 and the label in slot 2.
                if (isBusiness) {
                    expandPin1.setVisibility(VISIBLE);
                    expandPin1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star));
                }
                if (isFavorite) {
                    if (isBusiness) {
                        expandPin2.setVisibility(VISIBLE);
                        expandPin2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.annotation_indicator_love_list));
                    } else {
                        expandPin1.setVisibility(VISIBLE);
                        expandPin1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.annotation_indicator_love_list));
                    }
                }
                if (hasSpecialRating) {
                    // When the label is the third icon it takes slot 3. When it is the only icon
                    // it takes slot 1. Otherwise exactly one other flag is set, so the label takes
                    // slot 2.
                    if (isBusiness && isFavorite) {
                        expandPin3.setVisibility(VISIBLE);
                        expandPin3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.label));
                    } else {
                        if (!isBusiness && !isFavorite) {
                            expandPin1.setVisibility(VISIBLE);
                            expandPin1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.label));
                        } else {
                            expandPin2.setVisibility(VISIBLE);
                            expandPin2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.label));
                        }
                    }
                }

            } else {

                // The collapsed branch uses the same slot order with pin1 to pin3 and pinSmall. It
                // does not touch the rating bar or the title colour, so those keep whatever an
                // earlier expanded call set.
                collapse();
                switch (iconsCount) {
                    case 3:
                        pinSmall.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pin_3_icons));
                        break;
                    case 2:
                        pinSmall.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pin_2_icons_2_x));
                        break;
                    case 1:
                        pinSmall.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pin_1_icon));
                        break;
                    case 0:
                    default:
                        pinSmall.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pin));
                        break;
                }

                if (isBusiness) {
                    pin1.setVisibility(VISIBLE);
                    pin1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star));
                }
                if (isFavorite) {
                    if (isBusiness) {
                        pin2.setVisibility(VISIBLE);
                        pin2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.annotation_indicator_love_list));
                    } else {
                        pin1.setVisibility(VISIBLE);
                        pin1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.annotation_indicator_love_list));
                    }
                }
                if (hasSpecialRating) {
                    if (isBusiness && isFavorite) {
                        pin3.setVisibility(VISIBLE);
                        pin3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.label));
                    } else {
                        if (!isBusiness && !isFavorite) {
                            pin1.setVisibility(VISIBLE);
                            pin1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.label));
                        } else {
                            pin2.setVisibility(VISIBLE);
                            pin2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.label));
                        }
                    }
                }
            }
        }
    }

    /**
     * If the place is missing, or no selected category matches one of its categories, the loading
     * drawable is shown instead. Otherwise the small icon URI is passed to the image loader, which
     * fills the icon view asynchronously.
     */
    public void startLoadImageTask() {
        if (null != mPlace) {
            PlaceCategoryRating mainCategory = PlaceCategoryRating.chooseCompatibleCategory(mSelectedCategories, mPlace.getCategories());
            if (null != mainCategory) {
                String smallIconUriForCategory = PlaceCategoryDefinition.getSmallIconUriForCategory(mContext, mainCategory);
                ImageLoader.getInstance().displayImage(smallIconUriForCategory, icon);
            } else {
                Log.e("ICON", "mian is null");
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.loading));
            }
        } else {
            Log.e("ICON", "place is null");
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.loading));
        }
    }

    /**
     * Exactly one of the two sections is visible after this method or expand runs.
     */
    public void collapse() {
        expanded.setVisibility(GONE);
        collapse.setVisibility(VISIBLE);
    }

    public void expand() {
        collapse.setVisibility(GONE);
        expanded.setVisibility(VISIBLE);
    }
}

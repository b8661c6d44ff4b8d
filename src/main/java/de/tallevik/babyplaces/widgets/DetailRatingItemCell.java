/*
 * A list cell that shows one place category rating as an icon from the universal image loader, a
 * title and a star bar, with the title and stars tinted in the category color. Only the
 * constructor that takes a PlaceCategoryRating fills the cell; the other constructors only inflate
 * it, so setData must be called later. Changes on the bar go to the RatingBarListener together
 * with the stored rating object.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;

public class DetailRatingItemCell extends RelativeLayout {

    /**
     * Rating shown by this cell; setData stores it and getPlaceRating reads it back.
     */
    private PlaceCategoryRating placeRating;
    /**
     * Reentry guard: it is cleared during the callback so that the setRating call made there does
     * not forward a second update.
     */
    private boolean isRated =  true;
    ImageView icon;

    TextView title;

    RatingBarWithColor rating;

    public DetailRatingItemCell(Context context, PlaceCategoryRating placeRating, final RatingBarListener listener) {
        super(context);
        init();
        setData(placeRating, listener);
    }
    public DetailRatingItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DetailRatingItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailRatingItemCell(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates the layout into this view and binds the child views; setData uses them, so this
     * must run first.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_rating_detail, this, true);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        rating = findViewById(R.id.rating);
    }

    public void setData(final PlaceCategoryRating placeRating, final RatingBarListener listener) {
        setPlaceRating(placeRating);

        ImageLoader.getInstance().displayImage(PlaceCategoryDefinition.getIconUriForCategory(getContext(), placeRating), this.icon);
        this.title.setText(placeRating.getTitle());
        rating.setRating(0);
        // This replaces the 0.5 step that RatingBarWithColor sets: half stars on Android N and
        // later, whole stars on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rating.setStepSize(0.5f);
        }
        else {
            rating.setStepSize(1.0f);
        }
        rating.setColor(PlaceCategoryDefinition.getColorForCategory(getContext(), placeRating));
        title.setTextColor(PlaceCategoryDefinition.getColorForCategory(getContext(), placeRating));
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is not checked, so programmatic setRating calls reach the listener too
                // unless isRated is false. Example: a change to 2.5 gives 2.5 % 1 == 0.5 and is
                // kept; a change to 3.0 is set again to (int) 3.0 = 3.
                if (listener != null && isRated) {
                    isRated = false;
                    // Only a value off the half steps is cut to a whole star; half stars stay.
                    if (rating % 1 != 0.5f) {
                        ratingBar.setRating((int) rating);
                    }
                    listener.updateRating(placeRating, rating);
                    isRated = true;
                }
            }
        });
    }

    public PlaceCategoryRating getPlaceRating() {
        return placeRating;
    }

    public void setPlaceRating(PlaceCategoryRating placeRating) {
        this.placeRating = placeRating;
    }

    public interface RatingBarListener {
        void updateRating(PlaceCategoryRating placeRating, float rating);
    }

    public interface DeleteListener {
        void onDelete();
    }
}

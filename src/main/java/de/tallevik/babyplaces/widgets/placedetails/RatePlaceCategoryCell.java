/*
 * Displays one rating row for input: a category icon, a title and a RatingBarWithColor, inside a
 * swipe layout that reveals a delete button. setData fills the row from a PlaceCategoryRating and
 * a starting mark, tinting the stars and title with the category color. A click on the delete
 * button is forwarded to the DeleteListener set with setListener; with no listener set, the click
 * does nothing.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.widgets.RatingBarWithColor;
import de.tallevik.babyplaces.widgets.adapters.InputPlaceRatingsAdapter;

public class RatePlaceCategoryCell extends RelativeLayout {

    ImageView icon;
    TextView title;
    RatingBarWithColor rating;

    private PlaceCategoryRating placeRating;
    private InputPlaceRatingsAdapter adapter;
    private SwipeLayout swipe;
    private DeleteListener mListener;

    public void setSwipeEnable(boolean enable) {
        if (swipe != null) {
            swipe.setSwipeEnabled(false);
        }
    };

    public RatePlaceCategoryCell(Context context, InputPlaceRatingsAdapter adapter, PlaceCategoryRating placeRating, float mark) {
        super(context);
        // init must run before setData because setData writes to the views that init looks up.
        init();
        setData(adapter, placeRating, mark);
    }

    public RatePlaceCategoryCell(Context context) {
        super(context);
        init();
    }

    public RatePlaceCategoryCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RatePlaceCategoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListener(DeleteListener listener) {
        mListener = listener;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_rating_input_big, this, true);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        rating = findViewById(R.id.rating);
        // A step size of 1 makes the rating snap to whole stars.
        rating.setStepSize(1);

        swipe = findViewById(R.id.swipe);

        View delete = findViewById(R.id.delete);
        // The listener is read at click time, so setListener may be called before or after this is
        // wired.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDelete();
                }
            }
        });
    }

    public void setData(InputPlaceRatingsAdapter adapter, PlaceCategoryRating placeRating, float mark) {
        setPlaceRating(placeRating);
        this.adapter = adapter;
        // The icon loads asynchronously through the shared ImageLoader; the icon URI and the color
        // both come from PlaceCategoryDefinition for this rating.
        ImageLoader.getInstance().displayImage(PlaceCategoryDefinition.getIconUriForCategory(getContext(), placeRating), this.icon);
        this.title.setText(placeRating.getTitle());
        rating.setRating(mark);
        rating.setColor(PlaceCategoryDefinition.getColorForCategory(getContext(), placeRating));
        // The title uses the same category color as the stars.
        title.setTextColor(PlaceCategoryDefinition.getColorForCategory(getContext(), placeRating));
    }

    public void closeSwipeLayout() {
        // Closing the swipe hides the delete button again.
        if (swipe != null) {
            swipe.close();
        }
    }

    public void setPlaceRating(PlaceCategoryRating placeRating) {
        this.placeRating = placeRating;
    }

    public interface DeleteListener {
        void onDelete();
    }
}

/*
 * Shows one category rating for a place as a row with a small category icon, a title and a colored
 * rating bar. Each constructor inflates the row layout in init before anything else. setData then
 * stores the rating and either fills the views from it or hides the whole row when it is null.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.widgets.RatingBarWithColor;

public class ViewPlaceRatingCell extends LinearLayout {
    private PlaceCategoryRating placeRating;

    ImageView icon;
    TextView title;
    RatingBarWithColor rating;

    public ViewPlaceRatingCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }





    public ViewPlaceRatingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPlaceRatingCell(Context context) {
        super(context);
        init();
    }

    /**
     * init runs before setData, so the icon, title and rating views are already looked up when
     * setData writes to them.
     */
    public ViewPlaceRatingCell(Context context, PlaceCategoryRating rating) {
        super(context);
        init();

        setData(rating);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_rating_view_small, this, true);

        icon   = findViewById(R.id.icon);
        title  = findViewById(R.id.title);
        rating = findViewById(R.id.rating);
    }




    /**
     * A null rating sets the row to GONE, so it takes no space in its parent. A non-null rating
     * sets it to VISIBLE, so a row hidden by an earlier null call shows again. The category's
     * color goes to both the rating bar and the title text.
     */
    public void setData(PlaceCategoryRating categoryRating) {
        setPlaceRating(categoryRating);

        if(categoryRating != null) {
            setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(PlaceCategoryDefinition.getSmallIconUriForCategory(getContext(), categoryRating), icon);
            title.setText(categoryRating.getTitle());
            rating.setRating(categoryRating.getRating());
            rating.setColor(PlaceCategoryDefinition.getColorForCategory(getContext(), categoryRating));
            title.setTextColor(PlaceCategoryDefinition.getColorForCategory(getContext(), categoryRating));
        }
        else {
            setVisibility(View.GONE);
        }
    }

    public PlaceCategoryRating getPlaceRating() {
        return placeRating;
    }

    public void setPlaceRating(PlaceCategoryRating placeRating) {
        this.placeRating = placeRating;
    }

}

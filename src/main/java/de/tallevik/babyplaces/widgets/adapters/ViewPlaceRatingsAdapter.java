/*
 * Shows a place's rating for each category in rows that cannot be clicked. The constructor hands
 * the category definitions and the ratings to PlaceCategoryRating.patchCategoryRatingName once,
 * before any row is built. getView rebinds a recycled ViewPlaceRatingCell through setData or
 * creates a new one with the rating.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.widgets.placedetails.ViewPlaceRatingCell;

import java.util.List;
import java.util.Map;

public class ViewPlaceRatingsAdapter extends BaseAdapter {

    private final Context context;
    private final List<PlaceCategoryRating> ratings;
    /**
     * May be null, in which case the ratings are used without the patch step.
     */
    private Map<String, PlaceCategoryDefinition> categoriesMap;

    public ViewPlaceRatingsAdapter(Context context, List<PlaceCategoryRating> ratings, Map<String, PlaceCategoryDefinition> categoriesMap) {
        this.context = context;
        this.ratings = ratings;
        this.categoriesMap = categoriesMap;
        // Runs only once, at construction, so ratings added to the list later are not patched.
        if (categoriesMap != null) {
            PlaceCategoryRating.patchCategoryRatingName(categoriesMap.values(), ratings);
        }
    }

    @Override
    public int getCount() {
        if (ratings != null) {
            return ratings.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return ratings != null ? ratings.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes the list treat each rating row as not
        // selectable or clickable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only a recycled ViewPlaceRatingCell is rebound; a null or different convertView leads to
        // a new cell.
        if (convertView instanceof ViewPlaceRatingCell) {
            ((ViewPlaceRatingCell) convertView).setData((PlaceCategoryRating) getItem(position));
            view = convertView;
        } else {
            view = new ViewPlaceRatingCell(context, (PlaceCategoryRating)getItem(position));
        }
        return view;
    }
}

/*
 * Shows one DetailRatingItemCell per PlaceCategoryRating and collects the ratings the user sets in
 * those cells. Each cell gets the shared ratingListener, which stores every change in
 * userRatingValues keyed by the rating's identifier, and getRatings hands that map to the caller.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.widgets.DetailRatingItemCell;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DetailRatingCategoryAdapter extends BaseAdapter {

    private final List<PlaceCategoryRating> ratingsList;
    private final Collection<PlaceCategoryDefinition> categoriesMap;
    private final Context context;

    private HashMap<String, Float> userRatingValues = new HashMap<>();

    public DetailRatingCategoryAdapter(Context context, List<PlaceCategoryRating> ratingsList, Collection<PlaceCategoryDefinition> categoriesMap) {

        this.context = context;
        this.ratingsList = ratingsList;
        this.categoriesMap = categoriesMap;

        // Names are patched from the category definitions up front; any exception is printed and
        // swallowed, so the adapter still shows the ratings unpatched.
        try {
            PlaceCategoryRating.patchCategoryRatingName(categoriesMap, ratingsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return ratingsList != null ? ratingsList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return ratingsList != null ? ratingsList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        PlaceCategoryRating item = (PlaceCategoryRating) getItem(i);
        // A recycled cell is rebound in place; any other view is replaced by a new cell.
        if(view instanceof DetailRatingItemCell) {
            DetailRatingItemCell ratingCell = (DetailRatingItemCell) view;
            ratingCell.setData(item, ratingListener);
            return view;
        } else {
            return new DetailRatingItemCell(context, item, ratingListener);
        }
    }

    public void setRatingForId(String identifier, float rating) {
        // A later rating for the same identifier replaces the earlier one.
        userRatingValues.put(identifier, rating);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before any
     * getView call.
     */
    public DetailRatingItemCell.RatingBarListener ratingListener =  new DetailRatingItemCell.RatingBarListener() {
        @Override
        public void updateRating(PlaceCategoryRating data, float rating) {
            setRatingForId(data.getIdentifier(), rating);
        }
    };

    public HashMap<String, Float> getRatings() {
        // Returns the live map, so rating changes made afterwards show up in it.
        return userRatingValues;
    }
}

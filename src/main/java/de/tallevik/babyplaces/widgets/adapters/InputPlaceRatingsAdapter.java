/*
 * Backs an editable list of category ratings: each PlaceCategoryRating in the supplied list is
 * shown in a RatePlaceCategoryCell, and the value each row starts with is recorded per identifier
 * in a map that getRatings hands out. The constructor runs
 * PlaceCategoryRating.patchCategoryRatingName over the categories and the list before any row is
 * built. getView either rebinds a recycled cell through setData or creates one, passing the
 * adapter itself. It then attaches a delete callback that tells the ListListener, drops the
 * identifier from the map, removes the row from the shared list and refreshes.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.placedetails.RatePlaceCategoryCell;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class InputPlaceRatingsAdapter extends BaseAdapter {

    private final Context context;
    private final List<PlaceCategoryRating> ratingsList;
    /**
     * Only passed to patchCategoryRatingName in the constructor.
     */
    private final Collection<PlaceCategoryDefinition> categoriesMap;

    /**
     * When null, a delete tap only refreshes the adapter and the row stays.
     */
    private ListListener mListener;

    public interface ListListener {
        void onDeleteItem(PlaceCategoryRating item);
    }

    /**
     * Keyed by rating identifier; each bind overwrites the entry with the item's stored rating.
     */
    private HashMap<String, Float> userRatingValues = new HashMap<String, Float>();

    public InputPlaceRatingsAdapter(Context context,
            List<PlaceCategoryRating> ratings,
            Collection<PlaceCategoryDefinition> categories,
            ListListener listener) {
        this.context = context;
        ratingsList = ratings;
        categoriesMap = categories;
        mListener = listener;

        PlaceCategoryRating.patchCategoryRatingName(categoriesMap,
            ratingsList);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return ratingsList != null ? ratingsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return ratingsList != null ? ratingsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so every row after a deleted one gets a new id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PlaceCategoryRating item = (PlaceCategoryRating) getItem(position);

        float rating = item.getRating();
        LogWrapper.e("addplace", String.format("InputPlaceRatingsAdapter.getView(%d); count=%d", position, getCount()));
        // -1 marks a category that has not been rated yet
        if (rating == -1.0f) {
            rating = 0f;
        }
        setRatingForId(item.getIdentifier(), rating);

        View rowView = convertView;
        // Also covers a null convertView, which fails the instanceof test and leads to a new cell.
        if (rowView instanceof RatePlaceCategoryCell) {
            ((RatePlaceCategoryCell) rowView).setData(this, item, rating);
        } else {
            rowView = new RatePlaceCategoryCell(context, this, item, rating);
        }
        final RatePlaceCategoryCell rateCategoryCell = (RatePlaceCategoryCell) rowView;
        // Every bind sets a new delete listener, so a recycled cell deletes the item and position
        // of the row it shows now.
        rateCategoryCell.setListener(new RatePlaceCategoryCell.DeleteListener() {

            @Override
            public void onDelete() {
                if (mListener != null) {
                    rateCategoryCell.closeSwipeLayout();
                    mListener.onDeleteItem(item);
                    userRatingValues.remove(item.getIdentifier());
                    // Removes by the bound position, and both removals happen only when a
                    // listener is set; the list passed to the constructor is changed in place.
                    ratingsList.remove(position);
                }
                notifyDataSetChanged();
            }

        });

        return rowView;
    }

    public void setRatingForId(String id, float rating) {
        userRatingValues.put(id, rating);
    }

    /**
     * Returns the map itself, not a copy, so callers see later writes.
     */
    public HashMap<String, Float> getRatings() {
        return userRatingValues;
    }

}

/*
 * Backs a list of leaf categories. The constructor and each notify call rebuild a filtered copy
 * that keeps only non-null categories without subcategories, and every row position, count and
 * lookup refers to that copy. Each row is a fresh cell view of one of two types, chosen by a flag
 * that setSecondLayout sets.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.widgets.CategoryMenuCell;
import de.tallevik.babyplaces.widgets.CategoryMenuCell2;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The source list is held by reference. After it changes, a notify call is needed before the
     * rows reflect it.
     */
    private final List<PlaceCategoryDefinition> categoriesList;
    private List<PlaceCategoryDefinition> filteredCategoriesList;
    private boolean useSecondLayout = false;

    public CategoriesListAdapter(Context context, List<PlaceCategoryDefinition> categoriesList) {
        this.context = context;
        this.categoriesList = categoriesList;
        filterMetaCategories();
    }

    /**
     * Searches the filtered list, so the index returned is a row position in this adapter. It
     * returns -1 for a null identifier, an empty list or no match.
     */
    public int findItemByIdentifier(String identifier) {
        int pos = -1;
        if (filteredCategoriesList != null && filteredCategoriesList.size() > 0 && identifier!=null) {
            for (int i=0; i<filteredCategoriesList.size(); i++) {
                PlaceCategoryDefinition c = filteredCategoriesList.get(i);
                if (c!=null && identifier.equals(c.getIdentifier())) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    @Override
    public int getCount() {
        return filteredCategoriesList!=null ? filteredCategoriesList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return filteredCategoriesList!=null ? filteredCategoriesList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position in the filtered list, so it shifts whenever filtering changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
       // The recycled view is ignored, so a new cell is built on every call.
       if (!useSecondLayout) {
           CategoryMenuCell cell = new CategoryMenuCell(context);
           cell.setDataChild((PlaceCategoryDefinition) getItem(i), getItemId(i), false);
           return cell;
       } else {
           CategoryMenuCell2 cell = new CategoryMenuCell2(context);
           cell.setDataChild((PlaceCategoryDefinition) getItem(i), getItemId(i), false);
           return cell;
       }
    }

    /**
     * The filter is rebuilt before listeners are notified, so they read the count and rows of the
     * changed source list.
     */
    @Override
    public void notifyDataSetChanged() {
        filterMetaCategories();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        filterMetaCategories();
        // Rebuilds the filter first, for the same reason as in notifyDataSetChanged.
        super.notifyDataSetInvalidated();
    }

    private void filterMetaCategories() {
        // Always a new list, empty for a null or empty source. For example, a source of A (which
        // has subcategories), B, null, C becomes B, C, and looking up C's identifier then returns
        // 1.
        filteredCategoriesList = new ArrayList<>();
        if (categoriesList!=null && !categoriesList.isEmpty()) {
            for (PlaceCategoryDefinition c : categoriesList) {
                if (c != null && !c.hasSubcategories()) {
                    filteredCategoriesList.add(c);
                }
            }
        }
    }

    public void setSecondLayout() {
        // A one-way switch that affects only cells created after it. It does not notify the list,
        // so rows already shown keep their layout.
        useSecondLayout = true;
    }
}

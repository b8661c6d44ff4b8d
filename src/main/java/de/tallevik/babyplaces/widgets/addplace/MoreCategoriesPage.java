/*
 * Shows and edits the extra categories of a place being added, with the main category pinned as a
 * header row above the list. setData splits the place's category list: the first entry becomes the
 * main category, and the rest fill placeAssignedCategories. That list backs the ratings adapter,
 * which is wrapped with an "add more" button cell. harvestData writes the entered ratings back
 * onto those category objects and returns the same form. isPageValid allows leaving only when
 * every listed category has a rating.
 */
package de.tallevik.babyplaces.widgets.addplace;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;
import de.tallevik.babyplaces.utils.ListFragmentHelper;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.ButtonCell;
import de.tallevik.babyplaces.widgets.adapters.InputPlaceRatingsAdapter;
import de.tallevik.babyplaces.widgets.adapters.LoadMoreWrapperAdapter;
import de.tallevik.babyplaces.widgets.placedetails.RatePlaceCategoryCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
    Select more categories data.. (more cells will be appear)
    Choose current to change
 */
public class MoreCategoriesPage extends LinearLayout
        implements IAddPlacePage {

    private final String TAG = MoreCategoriesPage.class.getSimpleName();

    /**
     * Header row for the main category; it is rebuilt from mainCategoryData whenever setData finds
     * one.
     */
    private MainPlaceCell mainCategoryCell;
    ListFragmentHelper listHelper;

    /**
     * Holds the per-category rating inputs; its getRatings map drives both harvesting and
     * validation.
     */
    private InputPlaceRatingsAdapter adapter;

    private AddPlaceUserForm form;
    // All available category definitions
    private List<PlaceCategoryDefinition> categories;
    // The additional categories assigned to the place (without the main category)
    private final List<PlaceCategoryRating> placeAssignedCategories = new ArrayList<>();

    /**
     * First entry of the place's category list; it is kept out of placeAssignedCategories and
     * shown only in the header cell.
     */
    private PlaceCategoryRating mainCategoryData;

    public MoreCategoriesPage(Context context) {
        super(context);
        init();
    }

    public MoreCategoriesPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreCategoriesPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The delegated constructor runs init first, so the list, adapter and header exist before the
     * categories and form are applied.
     */
    public MoreCategoriesPage(Context context, AddPlaceUserForm form, List<PlaceCategoryDefinition> categories) {
        this(context);
        setCategories(categories);
        setData(form);
    }

    public void setCategories(List<PlaceCategoryDefinition> categories){
        this.categories = categories;
    }

    @Override
    public void setData(AddPlaceUserForm form) {
        this.form = form;

        // Emptied first so repeated calls do not pile up entries from an earlier form.
        placeAssignedCategories.clear();
        // Split the got _categories, load the first as main category.
        // Only display an additional category list.. (main category will not be displayed in this list)
        if (form.getAddPlaceObject().getPlace().getCategories()!=null && form.getAddPlaceObject().getPlace().getCategories().size()>0){
            Iterator<PlaceCategoryRating> iterator = form.getAddPlaceObject().getPlace().getCategories().iterator();
            if (iterator.hasNext()){
                // The first category is the main category.
                mainCategoryData = iterator.next();
            }
            while (iterator.hasNext()){
                PlaceCategoryRating pcr = iterator.next();
                // Duplicates of the main category are dropped from the place's own list through
                // the iterator, so the form is changed too. For example, [A, B, A, C] becomes [A,
                // B, C], with main A and listed [B, C].
                if (mainCategoryData.equals(pcr)){
                    // Left out the main category for the list.. remove it if it exists more than 1 time.
                    iterator.remove();
                } else {
                    placeAssignedCategories.add(pcr);
                }
            }
            if (mainCategoryData!=null)
                mainCategoryCell.setData();
        }
        // Without this the adapter would keep showing the rows from before the list was refilled.
        adapter.notifyDataSetChanged();
        // The pager calls this while the page is detached, when the list does not hear the adapter.
        listHelper.getListView().requestLayout();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_add_place_more_categories, this, true);

        if (!getResources().getBoolean(R.bool.is_babyplaces)) {
            TextView title = findViewById(R.id.title);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
        }

        listHelper = new ListFragmentHelper(getContext(), this);

        // Deleting a row removes that category from the form's place as well as from the list the
        // user sees.
        adapter = new InputPlaceRatingsAdapter(getContext(), placeAssignedCategories, categories, new InputPlaceRatingsAdapter.ListListener() {
            @Override
            public void onDeleteItem(PlaceCategoryRating pc) {
                form.getAddPlaceObject().getPlace().deleteCategory(pc);
            }
        });

        ButtonCell addMoreCategoriesCell = new ButtonCell(getContext(), getContext().getString(R.string.add_more_categories),
                ContextCompat.getDrawable(getContext(), R.drawable.round_border_blue_white),
                getContext().getString(R.string.add_place_more_categories_prompt), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given every current category, the main one included. The list is
                // copied before the main category is added, so the displayed list is not changed
                // by opening the dialog.
                List<PlaceCategoryRating> currentCategories = placeAssignedCategories;
                if (!currentCategories.contains(mainCategoryData)) {
                    currentCategories = new ArrayList<>(placeAssignedCategories);
                    currentCategories.add(mainCategoryData);
                }
                MainActivity.openChooseCategoryDialog((FragmentActivity) getContext(), currentCategories, null);
            }
        });
        ((Button)addMoreCategoriesCell.findViewById(R.id.button)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));
        // The button cell is given to the wrapper as its trailing "load more" row and is kept
        // always enabled, so it stays under the ratings.
        LoadMoreWrapperAdapter wrapper = new LoadMoreWrapperAdapter(getContext(), adapter, LoadMoreWrapperAdapter.LOAD_MORE_ALWAYS_ENABLED, addMoreCategoriesCell);

        mainCategoryCell = new MainPlaceCell(getContext());
        // Added as a header, so it scrolls with the list but sits outside the adapter's rows.
        listHelper.getListView().addHeaderView(mainCategoryCell);
        listHelper.getListView().setDivider(null);
        listHelper.getListView().setDividerHeight(0);
        listHelper.getListView().setSelector(android.R.color.transparent);        // no highlight on selection

        listHelper.setListAdapter(wrapper);
    }

    @Override
    public AddPlaceUserForm harvestData() {
        List<PlaceCategoryRating> placeCategories = form.getAddPlaceObject().getPlace().getCategories();
        if (placeCategories==null) {
            placeCategories = new ArrayList<>();
            form.getAddPlaceObject().getPlace().setCategories(placeCategories);
        }

        if (placeCategories.size()==0){
            // put an empty main category.. there must always be one main category.
            placeCategories.add(null);
        }

        try {
            HashMap<String, Float> values = adapter.getRatings();
            // A null or empty map means nothing was entered, so the existing ratings are left
            // untouched.
            if (values != null && !values.isEmpty()) {
                for (PlaceCategoryRating rating: placeAssignedCategories){
                    // do not harvest the main data, fetch from the input to attach the ratings to the corresponding category
                    rating.setRating(values.get(rating.getIdentifier()));
                }
            }
        } catch (Exception e) {
            LogWrapper.e(TAG, "harvestData", e);
        }

        return this.form;
    }

    @Override
    public boolean canLeavePage() {
        return isPageValid();
    }

    @Override
    public boolean isPageValid() {
        HashMap<String, Float> values = adapter.getRatings();
        // For example, three listed categories with two ratings entered gives 2 != 3, so the page
        // is invalid and canLeavePage refuses.
        return values == null || values.size() == adapter.getCount(); // if null, nothing was initialized, the user could proceed.
    }

    @Override
    public String getTitle(int position) {
        return getContext().getString(R.string.add_place_more_categories_title);
    }

    @Override
    public void requestFocusForChild() {
        requestFocus();
    }

    @Override
    public boolean showCannotLeavePageWarning() {
        // Shows the hint to rate every chosen category and returns false.
        Toast.makeText(getContext(), R.string.rate_all_chosen_categories, Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * Inner, non-static cell that reads the outer page's mainCategoryData; it renders it through a
     * RatePlaceCategoryCell with swiping turned off.
     */
    public class MainPlaceCell extends LinearLayout {

        RatePlaceCategoryCell cell;

        public MainPlaceCell(Context context) {
            super(context);
            init();
            // At construction from the outer init, mainCategoryData is still null, so this call
            // draws nothing; the outer setData fills the cell later.
            setData();
        }

        public MainPlaceCell(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public MainPlaceCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.cell_label, this, true);
            cell = findViewById(R.id.main_place_cell);
            cell.setSwipeEnable(false);
        }

        /**
         * Passes the main category and its current rating to the inner cell, and does nothing
         * while no main category is known.
         */
        public void setData() {
            if (mainCategoryData!=null)
                cell.setData(null, mainCategoryData, mainCategoryData.getRating());
        }

    }
}

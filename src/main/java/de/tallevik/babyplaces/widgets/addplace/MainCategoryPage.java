/*
 * Lets the user choose the place's main category from a single-choice list and give it a star
 * rating. The chosen category becomes the first entry of the place's category list in the shared
 * form, carrying the bar's current rating, and later rating changes update that entry's rating.
 * The page is valid only when that first entry exists with a rating above zero; successful changes
 * ask the controller to unlock the page. Both listeners write straight into the form, so
 * harvestData has nothing to copy.
 */
package de.tallevik.babyplaces.widgets.addplace;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;
import de.tallevik.babyplaces.utils.ListFragmentHelper;
import de.tallevik.babyplaces.widgets.RatingBarWithColor;
import de.tallevik.babyplaces.widgets.adapters.CategoriesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainCategoryPage extends LinearLayout implements IAddPlacePage {

    private ListFragmentHelper listHelper;
    private IPagesController pagesController;
    private TextView ratingTitle;
    private AddPlaceUserForm form;
    private RatingBarWithColor rating;
    private boolean firstAppear = true;
    private List<PlaceCategoryDefinition> categoriesList;
    private CategoriesListAdapter categoriesListAdapter;
    private boolean isRated = true;

    public MainCategoryPage(Context context) {
        super(context);
        init();
    }

    public MainCategoryPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MainCategoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * this(context) runs init, which creates the list helper; setCategories must come before
     * setData, which looks up the saved category in the adapter it builds.
     */
    public MainCategoryPage(Context context, IPagesController pagesController, AddPlaceUserForm formData, List<PlaceCategoryDefinition> categories) {
        this(context);
        this.pagesController = pagesController;
        setCategories(categories);
        setData(formData);
    }

    /**
     * Builds a new adapter on each call and relies on listHelper from init.
     */
    public void setCategories(List<PlaceCategoryDefinition> categories) {
        categoriesList = categories;
        categoriesListAdapter = new CategoriesListAdapter(getContext(), categoriesList);
        categoriesListAdapter.setSecondLayout();
        listHelper.setListAdapter(categoriesListAdapter);
    }

    @Override
    public void setData(AddPlaceUserForm form) {
        this.form = form;
        // The bar stays disabled until a main category is known, either from the form below or
        // from a tap in the list.
        rating.setEnabled(false);
        // Half-star steps from API level 24 on, whole stars below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rating.setStepSize(0.5f);
        } else {
            rating.setStepSize(1f);
        }

        List<PlaceCategoryRating> categories = form.getAddPlaceObject().getPlace().getCategories();
        if (categories != null && categories.size() > 0) {
            // Only the first entry is treated as the main category; later entries are left alone.
            PlaceCategoryRating mainCategory = categories.get(0);
            if (mainCategory != null) {
                final int colorPrimary = PlaceCategoryDefinition.getColorForCategory(getContext(), mainCategory);
                rating.setColor(colorPrimary);
                // setRating fires the rating listener, which writes the value back into this entry
                // and may unlock the page.
                rating.setRating(mainCategory.getRating());
                rating.setEnabled(true);
                ratingTitle.setTextColor(colorPrimary);
                if (categoriesListAdapter != null) {
                    int itemIndex = categoriesListAdapter.findItemByIdentifier(mainCategory.getIdentifier());
                    // A negative index leaves no row checked.
                    if (itemIndex >= 0) {
                        // The list's positions count the header image before the adapter's rows.
                        listHelper.getListView().setItemChecked(itemIndex + listHelper.getListView().getHeaderViewsCount(), true);
                    }
                }
            }
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_add_place_main_category, this, true);
        if (!getResources().getBoolean(R.bool.is_babyplaces)) {
            final TextView title = findViewById(R.id.title);
            Typeface typeface = title.getTypeface();
            title.setTypeface(typeface, Typeface.BOLD);
        }

        rating = findViewById(R.id.rating);
        listHelper = new ListFragmentHelper(getContext(), this);
        // Single choice keeps one category checked at a time.
        listHelper.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listHelper.setEmptyText("");
        ratingTitle = findViewById(R.id.rating_title);

        listHelper.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null) {
                    // getItemAtPosition goes through the adapter wrapped around the header, so the
                    // position needs no header offset here, unlike setData.
                    PlaceCategoryDefinition category = (PlaceCategoryDefinition) parent.getItemAtPosition(position);
                    rating.setEnabled(true);
                    final int colorPrimary = PlaceCategoryDefinition.getColorForCategory(getContext(), category);
                    rating.setColor(colorPrimary);
                    ratingTitle.setTextColor(colorPrimary);
                    // The bar's current rating goes with the new category: with the bar at 0 the
                    // category is stored but the page stays locked until a rating above 0 is set.
                    if (setMainCategory(category, rating.getRating())) {
                        pagesController.unlockPage(MainCategoryPage.this);
                    }
                }
            }
        });

        // Inflated without a parent and added as a list header, which shifts the adapter's rows
        // down by one position.
        LinearLayout content = (LinearLayout) View.inflate(getContext(), R.layout.image_view, null);
        ((ImageView)content.findViewById(R.id.image)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.illustration_03));
        listHelper.getListView().addHeaderView(content);
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (isRated) {
                    // guard against re-entry while the rating is being rounded
                    isRated = false;
                    // Only a value off the half steps is cut to a whole number; half stars such
                    // as 2.5 and 0.5 stay.
                    if ((rating % 1) != 0.5f) {
                        ratingBar.setRating((int) rating);
                    }
                    isRated = true;
                }
                // The listener's value is stored as the bar shows it: 2.5 is stored as 2.5.
                if (setMainCategory(null, rating)) {
                    pagesController.unlockPage(MainCategoryPage.this);
                }
            }
        });
    }

    /**
     * With a category, stores it with the given rating as the first entry, creating the list when
     * absent, and returns whether the rating is above zero. Without one, it only updates the
     * rating of an existing first entry and returns true, even for 0. With neither a category nor
     * a first entry it changes nothing and returns false.
     */
    protected boolean setMainCategory(PlaceCategoryDefinition category, float rating) {
        List<PlaceCategoryRating> categories = form.getAddPlaceObject().getPlace().getCategories();
        if (category != null) {
            if (categories == null) {
                categories = new ArrayList<>();
                form.getAddPlaceObject().getPlace().setCategories(categories);
            }
            PlaceCategoryRating mainCategory = PlaceCategoryRating.fromPlaceCategoryDefinition(category, rating);
            if (categories.size() == 0) {
                categories.add(mainCategory);
            } else {
                // Replaces only the first entry, so picking another category keeps the list's
                // other entries.
                categories.set(0, mainCategory);
            }
            return rating > 0;
        } else if (categories != null && categories.size() > 0 && categories.get(0) != null) {
            categories.get(0).setRating(rating);
            return true;
        }
        return false;
    }

    @Override
    public AddPlaceUserForm harvestData() {
        // The form is returned as is; the list and rating listeners have already written to it.
        return form;
    }

    @Override
    public boolean canLeavePage() {
        harvestData();
        return  isPageValid();
    }

    @Override
    public boolean isPageValid() {
        // A category picked with the bar at 0 has an entry with rating 0, so the page is still
        // invalid.
        return form.getAddPlaceObject().getPlace().getCategories() != null
                && form.getAddPlaceObject().getPlace().getCategories().size() > 0
                && form.getAddPlaceObject().getPlace().getCategories().get(0) != null
                && form.getAddPlaceObject().getPlace().getCategories().get(0).getRating() > 0;
    }

    @Override
    public String getTitle(int position) {
        return getContext().getString(R.string.add_place_main_category_title);
    }

    @Override
    public void requestFocusForChild() {
        // Focus goes to the page itself, not the list or the bar.
        requestFocus();
    }

    @Override
    public boolean showCannotLeavePageWarning() {
        // Shows a short toast asking for the main category and returns false.
        Toast.makeText(getContext(), R.string.please_choose_main_category_, Toast.LENGTH_SHORT).show();
        return false;
    }

}

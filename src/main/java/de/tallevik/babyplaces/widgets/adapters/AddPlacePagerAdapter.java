/*
 * Runs a six-step wizard for adding a place. The pager asks for views by position; each view is
 * built once, kept in a sparse array and bound to one shared form object. When a page is selected,
 * the earlier pages are asked to harvest their input and the selected page is reloaded from the
 * form, so later steps see what earlier steps entered. Selection also hides the keyboard, focuses
 * the page, records whether it may be left, and tells the host fragment whether the page is first,
 * last or in between. Views the pager removes are harvested but stay cached for reuse.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.tallevik.babyplaces.fragments.AddPlaceWizardFragment;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.PageIndicator;
import de.tallevik.babyplaces.widgets.addplace.CommentPage;
import de.tallevik.babyplaces.widgets.addplace.ContactsPage;
import de.tallevik.babyplaces.widgets.addplace.IAddPlacePage;
import de.tallevik.babyplaces.widgets.addplace.IPagesController;
import de.tallevik.babyplaces.widgets.addplace.LabelAndAddressPage;
import de.tallevik.babyplaces.widgets.addplace.MainCategoryPage;
import de.tallevik.babyplaces.widgets.addplace.MoreCategoriesPage;
import de.tallevik.babyplaces.widgets.addplace.PlaceLocationPage;

import java.util.List;

public class AddPlacePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, IPagesController {
    /**
     * getCount returns this, and the switch in instantiateItem builds one view for each of the
     * positions 0 to 5.
     */
    private static final int PAGES_COUNT = 6;
    public final int MAIN_CATEGORY_PAGE_NUMBER = 2;
    public final int MORE_CATEGORIES_PAGE_NUMBER = 3;
    /**
     * Built page views keyed by pager position. Entries are kept after destroyItem, so reopening a
     * position reuses the same view and whatever it holds.
     */
    SparseArrayCompat<View> pages = new SparseArrayCompat<>(PAGES_COUNT);
    private final Context context;
    private final AddPlaceWizardFragment hostFragment;
    private AddPlaceUserForm form;
    private List<PlaceCategoryDefinition> categories;
    private InputMethodManager imm;
    /**
     * Set in onPageSelected from the selected page's canLeavePage, and cleared by unlockPage.
     */
    boolean cannotLeavePage = false;
    int blockedPagePosition = -1;

    public AddPlacePagerAdapter(AddPlaceWizardFragment hostFragment, PageIndicator pageIndicator,
                                AddPlaceUserForm formData) {
        this.hostFragment = hostFragment;
        // The fragment must be attached when the adapter is built. Otherwise getActivity gives
        // null and getSystemService below throws.
        this.context = hostFragment.getActivity();
        this.form = formData;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * This constructor also registers the adapter as page-change listener on the indicator; with
     * the other one the host registers it on its pager.
     */
    public AddPlacePagerAdapter(AddPlaceWizardFragment hostFragment, PageIndicator pageIndicator,
                                AddPlaceUserForm formData,
                                List<PlaceCategoryDefinition> categories) {
        this.hostFragment = hostFragment;
        this.context = hostFragment.getActivity();
        this.form = formData;
        this.categories = categories;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        pageIndicator.setOnPageChangeListener(this);
    }

    @Override
    public int getItemPosition(Object object) {
        // the more categories page is re-created whenever the data set changes
        if (object instanceof MoreCategoriesPage) {
            // instantiateItem returns the cached view, so this re-creation removes, harvests and
            // re-adds the same view rather than building a new one.
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    public void setData(AddPlaceUserForm formData, List<PlaceCategoryDefinition> categories) {
        this.form = formData;
        this.categories = categories;
        // Harvests page 0 and rebinds page 1 to the new form. It does not call
        // notifyDataSetChanged, so getItemPosition is not consulted here.
        refreshPage(1);
    }

    /**
     * For a selected position p, pages 0 to p-1 are harvested in order and then page p is given
     * the form. For example, selecting 3 harvests 0, 1 and 2, then binds 3. Positions not built
     * yet return null, fail the instanceof test and are skipped.
     */
    private void refreshPage(int selectedPosition) {
        for (int i = 0; i < selectedPosition; i++) {
            View page = pages.get(i);
            if (page instanceof IAddPlacePage) {
                ((IAddPlacePage) page).harvestData();
            }
        }

        View page = pages.get(selectedPosition);
        if (page instanceof IAddPlacePage) {
            ((IAddPlacePage) page).setData(form);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The view is taken off the container first and then harvested. It stays in the pages
        // cache.
        if (object instanceof IAddPlacePage) {
            IAddPlacePage page = (IAddPlacePage) object;
            page.harvestData();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        // A key that is present means the position was built before. The cached view is refreshed
        // from the form instead of rebuilt, so its listeners and typed input survive.
        if (pages.indexOfKey(position) >= 0) {
            v = pages.get(position);
            if (v instanceof IAddPlacePage) {
                IAddPlacePage page = (IAddPlacePage) v;
                page.setData(form);
            }
        } else {
            switch (position) {
                case 0: {  // Place location page
                    v = new PlaceLocationPage(hostFragment.getActivity(), this, form);
                    break;
                }
                case 1: {  // Label / address page
                    v = new LabelAndAddressPage(hostFragment.getActivity(), this, form);
                    break;
                }
                case 2: {
                    v = new ContactsPage(context, this, form);
                    break;
                }
                case 3: {
                    v = new MainCategoryPage(context, this, form, categories);
                    break;
                }
                case 4: {
                    v = new MoreCategoriesPage(context, form, categories);
                    break;
                }
                case 5: {
                    v = new CommentPage(context, form);
                    break;
                }
            }

            // Caching by position lets later lookups in refreshPage, canLeavePage and the warning
            // methods find this same view.
            pages.put(position, v);
        }
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public boolean canLeavePage(int position) {
        // A page that is not built yet, or is not an IAddPlacePage, never blocks leaving.
        if (pages.get(position) instanceof IAddPlacePage) {
            return ((IAddPlacePage) pages.get(position)).canLeavePage();
        } else {
            return true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page is brought up to date from the form before it gets focus and before its leave
        // flag is read.
        refreshPage(position);

        View v = pages.get(position);
        if (v != null) {
            // Hides a soft keyboard the previous page may have left open, using the window token
            // of the newly selected page.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (v instanceof IAddPlacePage) {
                IAddPlacePage page = (IAddPlacePage) pages.get(position);
                page.requestFocusForChild();
                cannotLeavePage = !page.canLeavePage();
            }
        }

        // The last-page test comes first. With six pages, position 5 is last, position 0 is first,
        // and positions 1 to 4 are ordinary.
        if (position == getCount() - 1) {  // last page
            hostFragment.pagesLastWizardPageSelected();
        } else if (position == 0) { // first page
            hostFragment.pagesFirstWizardPageSelected();
        } else {
            hostFragment.pagesOrdinaryWizardPageSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The page lock is reapplied only once a scroll has settled to idle.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            triggerPageLockAccordingToFlag();
        }
    }

    @Override
    public void unlockPage(Object page) {
        cannotLeavePage = false;
        triggerPageLockAccordingToFlag();
    }

    private void triggerPageLockAccordingToFlag() {
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }

    public void harvestData() {
        // Visits every cached page in key order through valueAt. Positions never built are not in
        // the cache, so they are not visited.
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.valueAt(i);
            if (page instanceof IAddPlacePage) {
                ((IAddPlacePage) page).harvestData();
            }
        }
    }

    public AddPlaceUserForm getLocationData() {
        AddPlaceUserForm form = null;
        // valueAt(0) is the cached entry with the smallest key, which is the position-0 page once
        // that page has been built. The result is null if that view is not an IAddPlacePage.
        View page = pages.valueAt(0);
        if (page instanceof IAddPlacePage) {
            form = ((IAddPlacePage) page).harvestData();
        }
        return form;
    }

    public void showPagingDisabledWarning(int position) {
        LogWrapper.d("addplace", "showPagingDisabledWarning " + position);
        if (pages.get(position) instanceof IAddPlacePage) {
            ((IAddPlacePage) pages.get(position)).canLeavePage();
        }
    }

    public void showCannotLeavePageWarning(int position) {
        // Delegates to the page at this position. Nothing happens if that page has not been built.
        if (pages.get(position) instanceof IAddPlacePage) {
            ((IAddPlacePage) pages.get(position)).showCannotLeavePageWarning();
        }
    }
}

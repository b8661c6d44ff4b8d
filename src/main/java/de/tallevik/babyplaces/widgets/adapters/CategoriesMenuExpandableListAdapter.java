/*
 * Drives a side-menu ExpandableListView: group 0 is a promotion row, group 1 an All Places entry,
 * and each later group a category from the supplied list, with that category's subcategories as
 * its children. The adapter registers itself as the list's group, child and long-click listener.
 * Taps therefore flow into selectItem, which edits a LongSparseArray of selected categories keyed
 * by adapter id, refreshes the visible cells and hands the selection to an
 * OnSelectionChangedListener. Group clicks on the last six positions are instead reported as menu
 * codes to a MenuClickListener. The choice mode and selection can be saved to and restored from a
 * Bundle, and resumed() rebuilds the promotion row when the promotion app's install state changes.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.fragments.PromotionSplashScreenFragment;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.CategoryMenuCell;

import java.util.ArrayList;
import java.util.List;

public class CategoriesMenuExpandableListAdapter extends BaseExpandableListAdapter implements
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Codes passed to MenuClickListener.onMenuClick by onGroupClick; their values are unrelated to
     * the group positions that trigger them.
     */
    public static final int INTRO = 2;
    public static final int INFO = 1;
    public static final int ACCOUNT = 3;
    public static final int IMPRINT = 4;
    public static final int PRIVACY = 5;
    public static final int TERMS_OF_USE = 6;
    private static final int DEFAULT_CHOICE_MODE = ListView.CHOICE_MODE_SINGLE;

    private static final boolean FIX_BPA194_ENABLED = false;

    /**
     * Only CHOICE_MODE_SINGLE and CHOICE_MODE_MULTIPLE change behaviour in selectItem: in single
     * mode a second tap on a selected item leaves it selected, in other modes it deselects it.
     */
    int choiceMode = DEFAULT_CHOICE_MODE;

    private final PlaceCategoryDefinition allPlaces;
    private final List<PlaceCategoryDefinition> categories;
    private final ExpandableListView parent;
    private final Activity context;
    /**
     * Maps adapter ids from getGroupId and getChildId to the selected category; LongSparseArray
     * keeps keys sorted, so saved and delivered lists follow ascending id order.
     */
    final LongSparseArray<PlaceCategoryDefinition> selection;
    private MenuClickListener mMenuListener;
    private CategoriesMenuExpandableListAdapter.OnSelectionChangedListener mOnSelectionChangedListener;

    /**
     * Install state seen when promotionView was last built; resumed() compares it with the current
     * state to decide whether to rebuild.
     */
    boolean promotionAppInstalled = false;
    final String promotionAppPackageName = "de.pampers.app";
    /**
     * One view shared by every getGroupView call for group 0, replaced only in resumed().
     */
    View promotionView;

    private boolean isPromotionEnable;
    LayoutInflater inflater;

    public interface OnSelectionChangedListener {

        void onSelectionChanged(final List<PlaceCategoryDefinition> currentSelection);


    }

    /**
     * Order matters: inflater and isPromotionEnable must be set before getPromotionView, and
     * selection must exist before the restore or the initial selectItem. That initial call uses id
     * 0, so the selection stays empty, and its delivery reaches no listener because none can be
     * set until the constructor returns.
     */
    public CategoriesMenuExpandableListAdapter(final Activity context,
                                               final ExpandableListView parent,
                                               final List<PlaceCategoryDefinition> categories,
                                               final Bundle savedInstanceState) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LogWrapper.d("111", "CategoriesMenuExpandableListAdapter.ctor");

        this.context = context;
        this.isPromotionEnable = context.getResources().getBoolean(R.bool.show_sponsor);
        this.parent = parent;
        this.promotionView = getPromotionView(true);

        // This check runs after the promotion view is built, so a null list still inflates the
        // view and may send the banner event before the exception.
        if (categories == null) throw new IllegalArgumentException("Categories List can't be null.");
        this.categories = categories;
        this.selection = new LongSparseArray<>(this.categories.size());
        this.allPlaces = new PlaceCategoryDefinition("0"
                , context.getString(R.string.category_menu_all_places_title), null);
        if (savedInstanceState != null) {
            this.restoreInstanceState(savedInstanceState);
        } else {
            this.selectItem(false, 0, -1, 0, true);

        }

        // From here on this adapter handles group, child and long clicks; replacing these
        // listeners on the list would bypass selectItem and toggleGroup.
        this.parent.setOnGroupClickListener(this);
        this.parent.setOnChildClickListener(this);
        this.parent.setOnItemLongClickListener(this);
    }

    public void setOnMenuClickListener(MenuClickListener listener) {
        this.mMenuListener = listener;
    }

    public interface MenuClickListener {
        void onMenuClick(int menu);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Group 0 ignores the recycled view and returns the shared promotion view, so getGroup's
        // null for this position is never bound to a cell.
        if(groupPosition == 0){
            return promotionView;
        }

        CategoryMenuCell cell;

        // A recycled view may be the promotion FrameLayout, so only a CategoryMenuCell is reused.
        if (view instanceof CategoryMenuCell) {
            cell = (CategoryMenuCell) view;
        }

        else {
            cell = new CategoryMenuCell(context);
        }

        long id = getGroupId(groupPosition);
        // Each bind gets a fresh expander listener for this position, and the selected flag is
        // read from the selection map, which is how cells that were off-screen pick up changes.
        cell.setDataGroup(new GroupExpanderOnClickListener(groupPosition)
                ,(PlaceCategoryDefinition) getGroup(groupPosition)
                , id
                , isExpanded
                , isCellSelected(id));
        return cell;

    }

    private View getPromotionView(boolean showBanner){
        // Inflated without a parent, so the layout root's layout params are not resolved against
        // the list.
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.cell_sponsoring_menu_full, null);

        if (!isPromotionEnable) {
            frame.findViewById(R.id.big_image).setVisibility(View.GONE);
            frame.findViewById(R.id.separator).setVisibility(View.GONE);
        } else {

            // When the app is already installed the button shows the open-app text; otherwise the
            // layout's own label stays.
            if(isPackageExisted(promotionAppPackageName)){
                promotionAppInstalled = true;
                ((TextView) (frame.findViewById(R.id.btn_install_app))).setText(R.string.promo_open_app);
            } else {
                promotionAppInstalled = false;
            }

            frame.findViewById(R.id.btn_install_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Install state is checked again at tap time, since it may have changed after
                    // the view was built.
                    if(isPackageExisted(promotionAppPackageName)){
                        PromotionSplashScreenFragment.sendPromotionInfo("Open App");
                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(promotionAppPackageName));

                    } else {
                        PromotionSplashScreenFragment.sendPromotionInfo("Download App");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + promotionAppPackageName));
                        context.startActivity(intent);
                    }


                }
            });

            // showBanner is true only from the constructor, so the banner event is sent once per
            // adapter and not on rebuilds from resumed().
            if(showBanner && isPromotionEnable) {
                PromotionSplashScreenFragment.sendPromotionInfo("Banner");
            }

        }
        return frame;
    }

    /**
     * Animates bigImage to translationY 0 and alpha 1. For GONE the end callback hides the image,
     * shows container and resets alpha to 0 so a later fade starts transparent. Otherwise the
     * image is made visible at alpha 0 on start, drawn on a hardware layer during the fade, and
     * given back its original layer type at the end.
     */
    private void invertVisibilityBigImageAnimated(final View bigImage, final View container, int visibility) {

        if (visibility == View.GONE) {
            bigImage.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationStart(animation);
                            bigImage.setVisibility(View.GONE);
                            container.setVisibility(View.VISIBLE);
                            bigImage.setAlpha(0.f);
                        }
                    });
        } else {
            int initialLayerType = bigImage.getLayerType();
            bigImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            bigImage.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            bigImage.setVisibility(View.VISIBLE);
                            bigImage.setAlpha(0.f);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            bigImage.setVisibility(View.VISIBLE);
                            bigImage.setLayerType(initialLayerType, null);
                        }
                    });
        }


    }


    /**
     * Slides v upward by a growing negative top padding, then hides it and shows container in its
     * place.
     */
    public static void collapse(final View v, final View container) {
        final int initialHeight = v.getMeasuredHeight();
        final int initialWidth = v.getMeasuredWidth();


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the padding and height are reset, so the hidden view keeps its
                // original layout if shown again.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = initialHeight;
                    container.setVisibility(View.VISIBLE);
                    v.setPadding(0, 0, 0, 0);

                } else {
                    // Example: initialHeight 200 at interpolatedTime 0.5 gives a top padding of
                    // -100.
                    v.setPadding(0, -(int) (initialHeight * interpolatedTime), 0, 0);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight
                / v.getContext().getResources().getDisplayMetrics().density));
        // Example: a measured height of 300 px at density 2 gives a 150 ms animation; a view never
        // measured has height 0 and so a zero-length animation.
        v.startAnimation(a);

    }


    /**
     * Linear scan of the installed applications, true on an exact package name match; called when
     * the view is built, on each button tap and in resumed().
     */
    private boolean isPackageExisted(String query) {
        List<ApplicationInfo> packages = context.getPackageManager()
                .getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(query)) return true;
        }
        return false;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        CategoryMenuCell cell;

        // Same reuse rule as getGroupView; child rows never get the promotion view.
        if (view instanceof CategoryMenuCell) {
            cell = (CategoryMenuCell) view;
        }

        else {
            cell = new CategoryMenuCell(context);
        }
        // Example: group 3, child 2 gives id 3003.
        long id = getChildId(groupPosition, childPosition);

        cell.setDataChild((PlaceCategoryDefinition) getChild(groupPosition, childPosition),
                id,
                isCellSelected(id));
        return cell;
    }

    /**
     * Get the index of this group's position in the category list, skipping the promotion and allPlaces groups
     *
     * @return the category index, or -1 for the promotion or allPlaces group
     */
    private int getFixedGroupPosition(int groupPosition) {
        // Positions 0 and 1 map to -1; position 2 maps to category index 0.
        if (groupPosition <= 1) {
            return -1;
        } else {
            return groupPosition - 2;
        }
    }

    @Override
    public int getGroupCount() {
        // An empty category list yields no groups at all, so the promotion and All Places rows are
        // hidden too.
        if (this.categories == null || this.categories.size() <= 0)
            return 0;
        return this.categories.size() + 2; // Add in the promotion row and the ALL-PLACES node
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int categoryIndex = getFixedGroupPosition(groupPosition);
        // The promotion row, All Places and positions past the list have no children; a null
        // category or null subcategory list also counts as empty.
        if (categoryIndex == -1
                || this.categories == null
                || categoryIndex >= this.categories.size())
            return 0;
        PlaceCategoryDefinition category = this.categories.get(categoryIndex);
        if (category == null)
            return 0;
        if (category.getSubcategories() == null)
            return 0;
        return category.getSubcategories().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        int categoryIndex = getFixedGroupPosition(groupPosition);
        // Position 1 gives the All Places entry; position 0, the promotion row, has no category
        // and gives null.
        if (categoryIndex == -1) {
            // Special handling to include the all places
            if (groupPosition == 1) {
                return this.allPlaces;
            } else {
                return null;
            }
        }

        if (this.categories == null || categoryIndex >= this.categories.size())
            return null;
        return this.categories.get(categoryIndex);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No check for a negative index here; positions 0 and 1 would reach categories.get with a
        // negative index. getChildrenCount returns 0 for them, so the list does not ask.
        int categoryIndex = groupPosition - 2;
        if (this.categories == null || categoryIndex >= this.categories.size())
            return null;
        PlaceCategoryDefinition category = this.categories.get(categoryIndex);
        if (category == null || category.getSubcategories() == null || childPosition >= category.getSubcategories().size())
            return null;
        return category.getSubcategories().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids fall between group ids: group 2 is 2000 and its children 2001, 2002 and so on,
        // so ids stay distinct while a group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition + 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition * 1000;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are computed from positions, so they stay with an item only while the category list
        // keeps its order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                int childPosition, long id) {
        LogWrapper.d("111", "onChildClick: id = " + id);
        // Returning true consumes the click, so the list applies no child handling of its own.
        this.selectItem(groupPosition, childPosition, id, false);
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition,
                                long id) {
        LogWrapper.d("111", "onGroupClick: id = " + id);

        // The last six positions act as menu links, checked from the end: with 10 categories there
        // are 12 groups, so position 11 reports TERMS_OF_USE down to position 6 reporting ACCOUNT.
        // With 3 categories there are 5 groups and position 0, the promotion row, matches INTRO.
        // These branches return false, so the list still runs its default expand or collapse.
        int groupCount = getGroupCount();

        if(groupPosition == groupCount - 1){
            if (mMenuListener != null) mMenuListener.onMenuClick(TERMS_OF_USE);
            return false;
        }

        if(groupPosition == groupCount - 2 ){
            if (mMenuListener != null) mMenuListener.onMenuClick(PRIVACY);
            return false;
        }

        if(groupPosition == groupCount - 3 ){
            if (mMenuListener != null) mMenuListener.onMenuClick(IMPRINT);
            return false;
        }

        if(groupPosition == groupCount - 4 ){
            if (mMenuListener != null) mMenuListener.onMenuClick(INFO);
            return false;
        }

        if(groupPosition == groupCount - 5 ){
            if (mMenuListener != null) mMenuListener.onMenuClick(INTRO);
            return false;
        }

        if(groupPosition == groupCount - 6 ){
            if (mMenuListener != null) mMenuListener.onMenuClick(ACCOUNT);
            return false;
        }


        // Other groups become selections; returning true consumes the click, so these rows expand
        // only through the cell's expander or a long press.
        this.selectItem(groupPosition, -1, id, true);
        return true;
    }

    /**
     * Attempts to select an item in the adapter specified by group and child position.  The item is a PlaceCategoryDefinition.  The selection is delivered to the listener afterwards.
     *
     * @param groupPosition position of the group
     * @param childPosition position of the child, ignored for groups
     * @param id            adapter id of the item
     * @param isGroup       true if the item is a group, false if it is a child
     * @return Returns true if the item was newly added to the selection, false otherwise
     */
    public boolean selectItem(int groupPosition, int childPosition, long id, boolean isGroup) {
        return this.selectItem(false, groupPosition, childPosition, id, isGroup);
    }

    /**
     * silent suppresses delivery only; visible cells are refreshed either way.
     */
    private boolean selectItem(boolean silent, int groupPosition, int childPosition, long id, boolean isGroup) {
        PlaceCategoryDefinition category;
        if (isGroup)
            category = (PlaceCategoryDefinition) this.getGroup(groupPosition);
        else
            category = (PlaceCategoryDefinition) this.getChild(groupPosition, childPosition);
        // Read before any edit, so it tells whether this id was selected before the tap.
        PlaceCategoryDefinition selectedCategory = this.selection.get(id);
        boolean modified = false;
        // An id of 0 leaves the selection unchanged
        if (id != 0) {
            // If the user taps the group that means ALL PLACES, then clear all selections
            // and select just that one as the all places
            if (id == 1) {
                this.selection.clear();
                this.selection.put(0, category);
            }
            else {
                // We are dealing with a leaf value, so clear out the value of zero
                if (this.selection.get(0) != null) {
                    this.selection.remove(0);
                }
                // If it isn't already in the selected list, handle it
                if (selectedCategory == null) {
                    // If the behavior is single selection, clear all previous selections
                    if (this.choiceMode == ListView.CHOICE_MODE_SINGLE) {
                        // Example: in single mode a selection of {2000} becomes {3001} when group
                        // 3's first child is tapped.
                        this.selection.clear();
                    }
                    // Add in this selected item
                    this.selection.put(id, category);
                    modified = true;
                    if (this.choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                        // if the user tapped a group, then clear all the child selections
                        if (isGroup) {
                            // In multiple mode a group and its own children exclude each other:
                            // selecting group 2 drops ids 2001 to 2000 plus the child count, and
                            // selecting child 2001 drops 2000.
                            int childrenCount = getChildrenCount(groupPosition);
                            for (int i = 0; i < childrenCount; ++i) {
                                long rid = this.getChildId(groupPosition, i);
                                this.selection.remove(rid);
                            }
                        }//if its a child selections, then remove the parent selections
                        else {
                            long rid = this.getGroupId(groupPosition);
                            this.selection.remove(rid);
                        }
                    }
                }//If we've previously selected this item, remove
                else if (this.choiceMode != ListView.CHOICE_MODE_SINGLE) {
                    // we clear this item from the selection
                    this.selection.remove(id);
                }
            }
        }
        // Runs even when nothing changed.
        this.updateVisibleCellsSelectionState();
        // Deliver the selection changed events, if enabled
        if (!silent) this.deliverSelection();
        // false for id 0, for the id 1 branch, for a deselect and for a repeated tap in single
        // mode.
        return modified;
    }

    private void deliverSelection() {
        // If the listener is enabled, deliver out the selection
        List<PlaceCategoryDefinition> selectedCategories = getSelectedPlacesAsArrayList(this.selection);
        if (this.mOnSelectionChangedListener != null) {
            if (this.choiceMode == ListView.CHOICE_MODE_SINGLE) {
                mOnSelectionChangedListener.onSelectionChanged(selectedCategories);
            } else {
                mOnSelectionChangedListener.onSelectionChanged(selectedCategories);
            }
        }
    }

    /**
     * Determines if the cell with this id is selected.
     *
     * @param id adapter id of the cell
     * @return true if the id is in the selection
     */
    private boolean isCellSelected(long id) {
        return this.selection.get(id) != null;
    }

    /**
     * Only views currently attached to the list are touched; recycled or off-screen cells get
     * their state from isCellSelected when rebound.
     */
    private void updateVisibleCellsSelectionState() {
        // For all visible children, update the selected state
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View view = parent.getChildAt(i);
            if (view instanceof CategoryMenuCell) {
                CategoryMenuCell cell = (CategoryMenuCell) view;
                cell.updateSelectedState(this.isCellSelected(cell.getIdInAdapter()));
            }
        }
    }

    /**
     * Returns a new list, so adding to or removing from it leaves the selection unchanged.
     */
    public List<PlaceCategoryDefinition> getSelectedCategories() {
        return getSelectedPlacesAsArrayList(this.selection);
    }

    public Bundle getSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt("choiceMode", this.choiceMode);
        // An empty selection stores only the choice mode, and restoreInstanceState then keeps
        // whatever selection is already present.
        if (this.selection.size() > 0) {
            // store selected objects and IDS
            ArrayList<PlaceCategoryDefinition> objects = (ArrayList<PlaceCategoryDefinition>) getSelectedPlacesAsArrayList(this.selection);
            bundle.putParcelableArrayList("selectedObjects", objects);
            List<Long> identifiers = getSelectedIdsAsArrayList(this.selection);
            long[] ids = new long[identifiers.size()];
            for (int i = 0; i < identifiers.size(); ++i) ids[i] = identifiers.get(i);
            bundle.putLongArray("selectedIds", ids);
        }

        LogWrapper.d("111", "CategoriesMenuExpandableListAdapter.getSaveInstanceState: return = " + bundle);
        return bundle;
    }

    public void restoreInstanceState(Bundle bundle) {
        LogWrapper.d("111", "CategoriesMenuExpandableListAdapter.restoreInstanceState: Bundle = " + bundle);
        // The choice mode is applied even when the arrays are missing or mismatched and the method
        // returns early.
        this.choiceMode = bundle.getInt("choiceMode", DEFAULT_CHOICE_MODE);
        ArrayList<PlaceCategoryDefinition> objects = bundle.getParcelableArrayList("selectedObjects");
        long[] ids = bundle.getLongArray("selectedIds");
        if (objects == null || ids == null) return;
        if (objects.size() != ids.length) return; // must be identical arrays
        this.selection.clear();
        for (int i = 0; i < ids.length; ++i) {
            // Saved ids arrive in ascending order, so append adds each at the end of the sorted
            // keys. No selection event is delivered here.
            this.selection.append(ids[i], objects.get(i));
        }
        this.updateVisibleCellsSelectionState();
    }

    private static List<PlaceCategoryDefinition> getSelectedPlacesAsArrayList(LongSparseArray<PlaceCategoryDefinition> sparseArray) {
        List<PlaceCategoryDefinition> list = new ArrayList<>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); ++i)
            list.add(sparseArray.valueAt(i));
        return list;
    }

    private static List<Long> getSelectedIdsAsArrayList(LongSparseArray<PlaceCategoryDefinition> sparseArray) {
        List<Long> list = new ArrayList<>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); ++i)
            list.add(sparseArray.keyAt(i));
        return list;
    }

    public CategoriesMenuExpandableListAdapter.OnSelectionChangedListener getOnSelectionChangedListener() {
        return mOnSelectionChangedListener;
    }

    public void setOnSelectionChangedListener(CategoriesMenuExpandableListAdapter.OnSelectionChangedListener onSelectionChangedListener) {
        this.mOnSelectionChangedListener = onSelectionChangedListener;
    }

    /**
     * Toggles expansion with a click sound; after expanding it scrolls so the new children come
     * into view.
     */
    private void toggleGroup(int groupPosition) {
        if (this.parent.isGroupExpanded(groupPosition)) {
            this.parent.collapseGroup(groupPosition);
            this.parent.playSoundEffect(SoundEffectConstants.CLICK);
        } else {
            this.parent.expandGroup(groupPosition); // should just expand the group
            this.parent.playSoundEffect(SoundEffectConstants.CLICK);
            // This is intended to ensure the items below a newly expanded item will end up scrolling into view
            long expandedGroupPackedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);
            int expandedGroupFlatPosition = this.parent.getFlatListPosition(expandedGroupPackedPosition);
            int offset = this.parent.getHeaderViewsCount();
            int firstChildFlatPosition = expandedGroupFlatPosition + offset;
            // Scrolls toward the last child while keeping the group row visible: a group at flat
            // position 4, one header and 3 children scrolls to 8, bounded by 5.
            this.parent.smoothScrollToPosition(this.parent.getExpandableListAdapter().getChildrenCount(groupPosition) + firstChildFlatPosition, firstChildFlatPosition);
        }
    }


    /**
     * Bound to one group position per getGroupView call and handed to the cell, so the cell's
     * expander toggles that group without changing the selection.
     */
    final class GroupExpanderOnClickListener implements View.OnClickListener {

        private final int groupIndex;

        public GroupExpanderOnClickListener(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public void onClick(View view) {
            CategoriesMenuExpandableListAdapter.this.toggleGroup(this.groupIndex);
        }

        public int getGroupIndex() {
            return groupIndex;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the flat list position to a packed position. Only group rows toggle, but every
        // long press returns true, so long presses on children are consumed too.
        long packedPosition = this.parent.getExpandableListPosition(position);
        int itemType = ExpandableListView.getPackedPositionType(packedPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            this.toggleGroup(groupPosition);
        }
        return true;
    }

    public void resumed() {
        // Rebuilds only when the install state differs from the last build, without resending the
        // banner event; notifyDataSetInvalidated makes the list ask for group 0 again and receive
        // the new view.
        if (promotionAppInstalled != isPackageExisted(promotionAppPackageName)) {
            promotionView = getPromotionView(false);
            notifyDataSetInvalidated();
        }
    }

    public void setPromoViewVisibility(int visibility) {
        // Skipped when promotion is disabled, which keeps the image hidden as getPromotionView set
        // it.
        if (isPromotionEnable) {
            promotionView.findViewById(R.id.big_image).setVisibility(visibility);
        }
    }
}

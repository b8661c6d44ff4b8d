/*
 * Builds and drives the left-side menu: an expandable list of place categories followed by a blank
 * row and six fixed menu entries. Categories arrive through a loader that onCreate starts and that
 * onConfigurationChanged and reloadData restart. Each finished load rebuilds the shared categories
 * list in place, refreshes the adapter made in onViewCreated, and then destroys the loader. User
 * actions flow outward: category selections go to the host's ILayoutCoordinator, and menu rows
 * open screens through MainActivity. The isFirstLoad and needToReselectCategory flags decide
 * whether a finished load selects a category by itself through onAllCatClick.
 */
package de.tallevik.babyplaces.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.ILayoutCoordinator;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.async.CategoriesListLoader;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.meta.CategoriesBundle;
import de.tallevik.babyplaces.utils.ExpandableListFragment;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.adapters.CategoriesMenuExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoriesMenuFragment extends ExpandableListFragment implements LoaderManager.LoaderCallbacks<CategoriesBundle> {
	private final static String TAG = "CategoriesMenuFragment";
    private static final boolean IS_LAYOUT_EXPANDED_INITIAL_STATE = true;
    ILayoutCoordinator layoutCoordinator;
    /**
     * Mirrors the expanded state the layout starts in; the constant fixes that start at true.
     */
    boolean isLayoutExpanded = IS_LAYOUT_EXPANDED_INITIAL_STATE;
    /**
     * Holds the real categories first, then the seven rows appended in onLoadFinished. It is final
     * because the same object is handed to the adapter and mutated in place afterwards.
     */
    final List<PlaceCategoryDefinition> categories = new ArrayList<>();
	private CategoriesMenuExpandableListAdapter listAdapter;
    /**
     * Carries the adapter's selection from the saved-state bundle into the adapter constructor in
     * onViewCreated.
     */
    private Bundle savedAdapterSelectionState = null;
	private CategoriesBundle categoriesBundle;
    private View.OnTouchListener mCustomTouchListener;

	public RelativeLayout rootLayout;
	/**
	 * Stays true until a selection happens, either by the user through the adapter or once through
	 * onAllCatClick; reloadData sets it back to true.
	 */
	private boolean isFirstLoad = true;
	public ImageView layoutToggle;
	private int customWidth;
	public boolean isMenuOpen = false;
	/**
	 * Set by reloadData and consumed at the end of the next onLoadFinished, which then calls
	 * onAllCatClick.
	 */
	public boolean needToReselectCategory = false;
	private ImageButton loginToggle;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The instance is retained, so the list would survive as it is; restarting the loader
		// rebuilds it, including the menu labels read with getString from the current resources.
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * The list holds exactly 7 entries (the blank one and six menu entries) only when no real
	 * category was loaded. Only in that case does the next load reselect a category through
	 * onAllCatClick.
	 */
	public void reloadData(){
		if (categories.size() == 7) {
			isFirstLoad = true;
			needToReselectCategory = true;
		}
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listAdapter != null) {
			listAdapter.resumed();
		}
	}



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		LogWrapper.d("lifecycle", TAG + ".onAttach: activity = " + activity);
        // Casting here makes a host without ILayoutCoordinator fail at attach time instead of at
        // the first toggle or selection.
        if (activity instanceof ILayoutCoordinator) {
            layoutCoordinator = (ILayoutCoordinator) activity;
        } else {
            throw new IllegalArgumentException("host Activity should implement ILayoutCoordinator");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		LogWrapper.d("lifecycle", TAG + ".onCreate: savedInstanceState = " + (savedInstanceState != null));
        // The loader id 0 is the same one that restartLoader uses and that onLoadFinished destroys
        // after each load.
        getLoaderManager().initLoader(0, null, this);
		// Keeps fields such as categories, isFirstLoad and customWidth across configuration
		// changes, so onConfigurationChanged only needs to reload.
		setRetainInstance(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogWrapper.d("lifecycle", TAG + ".onCreateView: savedInstanceState = " + (savedInstanceState != null));
		return inflater.inflate(R.layout.fragment_categories_menu, container, false);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		LogWrapper.d("lifecycle", TAG + ".onViewCreated: savedInstanceState = " + (savedInstanceState != null));

		LogWrapper.d ("111", "CategoriesMenuFragment.onViewCreated: Bundle = " + savedInstanceState);

		rootLayout = view.findViewById(R.id.root);
		// A width of 0 means setRootViewWidth was not called before the view was created, so the
		// layout's own width is kept.
		if (customWidth != 0){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
			layoutParams.width = customWidth;
			rootLayout.setLayoutParams(layoutParams);
		}
		layoutToggle = view.findViewById(R.id.layout_toggle);

		layoutToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The coordinator performs the animation and returns the new state. The arrow is
				// rotated 180 degrees while the menu is open.
				isMenuOpen = layoutCoordinator.triggerLeftMenuExpandedStateWithAnimation();
				layoutToggle.setRotation(isMenuOpen?180:0);

				// The arrow is pinned to the parent's right edge when the menu is open. Passing 0
				// as the anchor removes that rule when it closes.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutToggle.getLayoutParams();
				try {
					if (isMenuOpen) {
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					} else {
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				layoutToggle.setLayoutParams(layoutParams);

				// The promo row in the adapter is shown only while the menu is open.
				listAdapter.setPromoViewVisibility(isMenuOpen?View.VISIBLE: View.GONE);
			}
		});

		ExpandableListView listView = getListView();
		if (listView != null) {
			// Set only here, so a listener given to setCustomTouchListener after the view exists
			// is not applied until the view is created again.
			listView.setOnTouchListener(mCustomTouchListener);
			listView.setGroupIndicator(null);
        }

		// The key matches the one written in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("baby_places_parcel.adapterSelectionState")) {
			savedAdapterSelectionState = savedInstanceState.getBundle("baby_places_parcel.adapterSelectionState");
		}

		listAdapter = new CategoriesMenuExpandableListAdapter(getActivity(), listView, categories, savedAdapterSelectionState);
		listAdapter.setOnSelectionChangedListener(new CategoriesMenuExpandableListAdapter.OnSelectionChangedListener() {
			@Override
			public void onSelectionChanged(List<PlaceCategoryDefinition> categories) {
			    // Analytics records only the identifier of the first selected category, and skips
			    // the event for a null, empty or null-headed selection.
			    if (categories != null && !categories.isEmpty() && categories.get(0) != null) {
                    BPAnalyticsConstants.GAT_CATEGORY_SELECTED.trackEvent(categories.get(0).getIdentifier());
                }
				// Once the user has chosen something, onAllCatClick no longer overrides that
				// choice.
				isFirstLoad = false;
				CategoriesMenuFragment.this.layoutCoordinator.onCategoriesSelected(categories);
			}
		});
		listAdapter.setOnMenuClickListener(new CategoriesMenuExpandableListAdapter.MenuClickListener() {
			@Override
			public void onMenuClick(int position) {
				// Positions are the adapter's menu constants. An unmatched position does nothing.
				switch (position) {
					case CategoriesMenuExpandableListAdapter.INFO:
						MainActivity.openWebViewScreen(requireActivity(), R.string.about_url, R.string.about_title);
						break;

					case CategoriesMenuExpandableListAdapter.INTRO:
						MainActivity.openAppTourWizardScreen(getActivity());

						break;
					case CategoriesMenuExpandableListAdapter.ACCOUNT:
						MainActivity.openLoginMenuScreen(CategoriesMenuFragment.this);
						break;

					case CategoriesMenuExpandableListAdapter.IMPRINT:
						MainActivity.openWebViewScreen(requireActivity(), R.string.places_imprint_url, R.string.places_imprint);

						break;

					case CategoriesMenuExpandableListAdapter.PRIVACY:
						MainActivity.openWebViewScreen(requireActivity(), R.string.places_privacy_url, R.string.places_privacy);
						break;


					case CategoriesMenuExpandableListAdapter.TERMS_OF_USE:
						MainActivity.openWebViewScreen(requireActivity(), R.string.places_terms_url, R.string.places_terms_conditions);
						break;

				}
			}
		});

		if (savedAdapterSelectionState != null) {
			//don't need it anymore
			savedAdapterSelectionState = null;
		}

	}


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		LogWrapper.d("lifecycle", TAG + ".onActivityCreated: savedInstanceState = " + (savedInstanceState != null));
    }

	@Override
	public Loader<CategoriesBundle> onCreateLoader(int id, Bundle args) {
		LogWrapper.d("lifecycle", TAG + ".onCreateLoader");
        return new CategoriesListLoader(getActivity());
    }

	@Override
	public void onLoadFinished(Loader<CategoriesBundle> loader, CategoriesBundle data) {
		// The adapter created in onViewCreated must exist here, so this relies on the view having
		// been created before the load finishes.
		LogWrapper.d(TAG, TAG + ".onLoadFinished: data = " + (data != null));
		this.categoriesBundle = data;
		// Clearing first means a null bundle or a null object list leaves only the seven appended
		// rows.
		categories.clear();
		if (data != null) {
			if (data.listCategories != null) {
				if (data.listCategories.getObjects() != null) {
					for (PlaceCategoryDefinition category : data.listCategories.getObjects()) {
						// Meta categories are never shown as rows.
						if (!category.isMetaCategory()) {
							categories.add(category);
						}
					}
					listAdapter.notifyDataSetChanged();
				}
			}
			// The adapter is attached only when data is non-null, but the rows appended below are
			// added in either case.
			setListAdapter(listAdapter);

			if (data.mapCategories != null) {
				int size = getActivity().getResources().getDimensionPixelSize(R.dimen.dp70);

				// This view is never added to a layout. Each category icon URI is passed to the
				// image loader through this single view, one after another.
				ImageView iv = new ImageView(getActivity());
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
				iv.setLayoutParams(layoutParams);

				for (PlaceCategoryDefinition value : data.mapCategories.values()) {
					if (value.getIconImagePath() != null) {
						LogWrapper.e(ImageLoader.class.getSimpleName(),
								"PRE Loading image for: " + value.getIdentifier());
						ImageLoader.getInstance().displayImage(
								PlaceCategoryDefinition.getIconUriForCategory(getActivity(), value), iv);
					}
				}

			}
		}

		// On an empty list get(-1) throws, and the catch logs it instead of aborting the load.
		try {
			if (categories.get(categories.size() - 1).isSpecial()){
				getListView().expandGroup(categories.size() + 1);
			}
		} catch (Exception e) {
			LogWrapper.e(TAG, "expand special category", e);
		}

		//manually add the "empty" category followed by the menu entries
		categories.add(new PlaceCategoryDefinition(String.valueOf(categories.size() + 1), "", null));
		categories.add(new PlaceCategoryDefinition(String.valueOf(categories.size() + 1), getString(R.string.account_settings), null));
		categories.add(new PlaceCategoryDefinition(String.valueOf(categories.size() + 1), getString(R.string.show_intro), null));
		categories.add(new PlaceCategoryDefinition(String.valueOf(categories.size() + 1), getString(R.string.babyplaces_info), null));
		categories.add(new PlaceCategoryDefinition(String.valueOf(categories.size() + 1), getString(R.string.places_imprint), null));
		categories.add(new PlaceCategoryDefinition(String.valueOf(categories.size() + 1), getString(R.string.places_privacy), null));
		categories.add(new PlaceCategoryDefinition(String.valueOf(categories.size() + 1), getString(R.string.places_terms_conditions), null));

		listAdapter.notifyDataSetChanged();

		// Destroying the loader after each delivery means only restartLoader produces another
		// load.
		getLoaderManager().destroyLoader(loader.getId());

		// The flag is cleared before the call, so the reselect happens once per reloadData.
		if (needToReselectCategory) {
			needToReselectCategory = false;
			onAllCatClick();
		}
	}

	@Override
	public void onLoaderReset(Loader<CategoriesBundle> loader) {
		LogWrapper.d("lifecycle", TAG + ".onLoaderReset");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogWrapper.d(TAG, TAG + ".onSaveInstanceState");
		// Stores the state in the field as well, so the latest selection is also kept on the
		// retained instance.
		savedAdapterSelectionState = listAdapter.getSaveInstanceState();
		outState.putBundle("baby_places_parcel.adapterSelectionState", savedAdapterSelectionState);
	}

	public void toggleMenu(){
		// Runs the same path as a tap on the arrow, so it requires the view to have been created.
		layoutToggle.performClick();
	}

	public void onAllCatClick(){
		// Acts only before any selection or after reloadData re-armed it. The adapter's
		// group-click handler is called directly with null views and the fixed values 1 and 1000.
		if (isFirstLoad) {
			isFirstLoad = false;
			listAdapter.onGroupClick(null, null, 1, 1000);
		}
	}

	public void setRootViewWidth(int width){
		 // Read only in onViewCreated, so this must be called before the view is created to take
		 // effect.
		 customWidth = width;
	}

	public void setCustomTouchListener(View.OnTouchListener touchListener){
		mCustomTouchListener = touchListener;
	}
}

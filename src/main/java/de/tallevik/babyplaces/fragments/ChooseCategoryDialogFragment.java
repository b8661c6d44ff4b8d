/*
 * Shows a dialog in which the user picks one category not yet attached to a place and rates it. A
 * loader reads the category map, drops special categories and those passed in the
 * "existingCategories" argument, and fills a single-choice list. Tapping a row enables the rating
 * bar and tints it in that category's color. Confirm checks that a row is chosen and the rating is
 * non-zero, then reports both to the host activity if it implements IRatePlaceAddCategoryListener,
 * otherwise to the listener from setListener, and then dismisses the dialog.
 */
package de.tallevik.babyplaces.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.async.CategoriesMapLocalLoader;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.utils.ListFragmentHelper;
import de.tallevik.babyplaces.widgets.RatingBarWithColor;
import de.tallevik.babyplaces.widgets.adapters.CategoriesListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseCategoryDialogFragment extends DialogFragment {
	private static final int LOADER_ID_CATEGORIES = 1;
	private ListFragmentHelper listHelper;
	Button next;
	RatingBarWithColor ratingBar;
	TextView rateTitle;
	/** Listener to {@link ChooseCategoryDialogFragment} events. */
	private IRatePlaceAddCategoryListener mListener;
	CategoriesLoaderCallbacks categoriesLoaderCallback = new CategoriesLoaderCallbacks();
	private List<PlaceCategoryDefinition> categoriesList;
	private ArrayList<PlaceCategoryRating> existingCategories;
	/**
	 * Guards the rating listener against re-entry, because setRating inside it fires the listener
	 * again.
	 */
	private boolean isRated = true;
	private int screenWidth;
	private int screenHeight;
	View back;

	/**
	 * Interface to implement by the dialog host to react on events provided by the
	 * {@link ChooseCategoryDialogFragment}.
	 *
	 */
	public interface IRatePlaceAddCategoryListener {
		void onCategorySelected(PlaceCategoryDefinition selectedCategory, float rating);
	}

	public ChooseCategoryDialogFragment() {
		// The theme passed here is 0; onCreate sets the style again with the custom dialog theme.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		// Sizes are 95% of the screen width and 93% of its height. For example, 1080x1920 pixels
		// gives 1026x1785.
		screenWidth = (int) (metrics.widthPixels * 0.95);
		screenHeight = (int) (metrics.heightPixels * 0.93);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applied in onStart, since the size computed in onCreateDialog only takes effect once the
		// window is set up.
		getDialog().getWindow().setLayout(screenWidth, screenHeight);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_category, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listHelper = new ListFragmentHelper(getActivity(), view);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		//get existing categories
		existingCategories = getArguments().getParcelableArrayList("existingCategories");

		//init listview
        listHelper.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Only non-babyplaces builds make the title bold.
		if (!getResources().getBoolean(R.bool.is_babyplaces)){
			TextView title = getView().findViewById(R.id.title);
			title.setTypeface(title.getTypeface(), Typeface.BOLD);
		}

		//init views
		back = getView().findViewById(R.id.close);
		next = getView().findViewById(R.id.confirm);
		ratingBar = getView().findViewById(R.id.rating_additional);
		rateTitle = getView().findViewById(R.id.rate_title);


		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			//half-star steps on API 24 and above
			ratingBar.setStepSize(0.5f);
		} else {
			ratingBar.setStepSize(1.0f);
		}
		// Stays disabled until a row is tapped; its enabled state later tells the confirm handler
		// which message to show.
		ratingBar.setEnabled(false);

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (!isRated){
					return;
				}

				// With the flag false, the nested callback caused by setRating returns at once,
				// and the flag is restored afterwards.
				isRated = false;
				// Any rating that is not on a half step is truncated to a whole number. For
				// example, 2.5 and 0.5 stay as they are, and 3.0 stays 3.
				if (rating % 1 != 0.5f) {
					ratingBar.setRating((int)rating);
				}
				isRated = true;
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ListView returns a negative position when nothing is checked, so the range check
				// below catches that case.
				int position = listHelper.getListView().getCheckedItemPosition();

                if (position < 0 || position >= listHelper.getListAdapter().getCount() || ratingBar.getRating() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // An enabled bar means a row was chosen and only the rating is missing, so the
                    // user is asked to rate. Otherwise the user is asked to select a category.
                    builder.setMessage(getString(ratingBar.isEnabled() ? R.string.please_rate_some_categories_ : R.string.please_select_some_category_))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                }

				// The position has passed the range check, so this item exists in the adapter.
				PlaceCategoryDefinition category = (PlaceCategoryDefinition) listHelper.getListAdapter().getItem(position);

				// Be sure the current Listener is the host Activity
				FragmentActivity hostActivity = getActivity();
				// The host activity takes priority. mListener is used only when the host does not
				// implement the interface, and if it is null the selection is dropped silently.
				if (hostActivity instanceof IRatePlaceAddCategoryListener) {
					// default implementation: the current host
					((IRatePlaceAddCategoryListener) hostActivity).onCategorySelected(category, ratingBar.getRating());
				} else {
					// provided implementation via setListener interface
					if (mListener != null) {
						mListener.onCategorySelected(category, ratingBar.getRating());
					}
				}
				// The dialog is dismissed whichever listener was used, or when none was found.
				getDialog().dismiss();
			}
		});

		// The callbacks object is a field, so the same instance serves every delivery for this
		// loader id.
		getLoaderManager().initLoader(LOADER_ID_CATEGORIES, null, categoriesLoaderCallback);
	}


	// Fallback listener, used when the host Activity does not implement IRatePlaceAddCategoryListener
	public void setListener(IRatePlaceAddCategoryListener listener) {
		mListener = listener;
	}

	private final class CategoriesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Map<String, PlaceCategoryDefinition>> {

		@Override
		public Loader<Map<String, PlaceCategoryDefinition>> onCreateLoader(int id, Bundle args) {
			return new CategoriesMapLocalLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<Map<String, PlaceCategoryDefinition>> loader, Map<String, PlaceCategoryDefinition> parsedData) {
			// The list is rebuilt on each delivery, and a new adapter replaces the previous one.
			categoriesList= new ArrayList<>();
			for (PlaceCategoryDefinition category : parsedData.values()) {
				// Exclusion of categories the place already has relies on contains, and so on
				// PlaceCategoryDefinition's equality.
				if (!category.isSpecial() && !existingCategories.contains(category)) {
					categoriesList.add(category);
				}
			}

			listHelper.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The bar stays enabled once any row has been tapped, even if the user picks
					// another row.
					ratingBar.setEnabled(true);
					PlaceCategoryDefinition category = (PlaceCategoryDefinition) listHelper.getListAdapter().getItem(position);
					// The same color tints the bar and the rate title, so both match the chosen
					// category.
					int color = PlaceCategoryDefinition.getColorForCategory(getContext(), category);
					ratingBar.setColor(color);

					rateTitle.setTextColor(color);
				}
			});

			//set list adapter
			CategoriesListAdapter listAdapter = new CategoriesListAdapter(getActivity(), categoriesList);
			listAdapter.setSecondLayout();
			listHelper.setListAdapter(listAdapter);
		}

		@Override
		public void onLoaderReset(Loader<Map<String, PlaceCategoryDefinition>> loader) {
		}
	}
}

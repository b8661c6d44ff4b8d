/*
 * A dialog in which the user rates a place's categories and submits the ratings through a loader.
 * setData must supply the detail adapter before onActivityCreated runs. That method copies the
 * place's ratings into ratingsList, builds the rating adapter over them and the category map, and
 * wires the close and submit buttons. Categories chosen in ChooseCategoryDialogFragment are
 * appended through onCategorySelected. When RatePlaceLoader finishes, the loader is destroyed, the
 * detail adapter reloads and the dialog closes.
 */
package de.tallevik.babyplaces.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.RatePlaceLoader;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.utils.ListFragmentHelper;
import de.tallevik.babyplaces.widgets.adapters.DetailRatingCategoryAdapter;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class RatePlaceFragment extends DialogFragment implements ChooseCategoryDialogFragment.IRatePlaceAddCategoryListener {

	private static final int LOADER_ID_RATE = 0;
	private DetailRatingCategoryAdapter adapter;
	/**
	 * Computed in onCreateDialog and applied in onStart.
	 */
	private int screenWidth, screenHeight;
	View close;
	Button submit;
	private final List<PlaceCategoryRating> ratingsList = new ArrayList<PlaceCategoryRating>();
	private IDetailAdapter detailAdapter;
	ListFragmentHelper listHelper;
	private ProgressDialog progress;

	/**
	 * One callbacks instance is reused for every submit.
	 */
	LoaderManager.LoaderCallbacks<Void> ratePlaceLoaderCallback = new RateLoaderCallbacks();

	/**
	 * Supplies the place, ratings, category map and reload hook that onActivityCreated and the
	 * loader callbacks read.
	 */
	public void setData(IDetailAdapter placeDetailActivity) {
		this.detailAdapter = placeDetailActivity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
		// Takes 95% of the width and 93% of the height. For example, 1080 px wide gives (int)(1080
		// * 0.95) = 1026 px.
		screenWidth = (int) (displaymetrics.widthPixels * 0.95);
		screenHeight = (int) (displaymetrics.heightPixels * 0.93);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applied in onStart because the dialog window built in onCreateDialog exists by then.
		getDialog().getWindow().setLayout(screenWidth, screenHeight);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the style is in place before onCreateDialog builds the dialog.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rate_place, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created here so that onActivityCreated can set its adapter. onDestroyView releases it.
		listHelper = new ListFragmentHelper(getActivity(), view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progress = new ProgressDialog(getActivity());
		progress.setMessage(getString(R.string.loading));
		// When the is_babyplaces resource is false, the title keeps its typeface and is made bold.
		if (!getResources().getBoolean(R.bool.is_babyplaces)) {
			TextView title = getView().findViewById(R.id.title);
			title.setTypeface(title.getTypeface(), Typeface.BOLD);
		}
		close = getView().findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		// Without a detail adapter, for example after recreation, since setData is not restored, there
		// is nothing to rate.
		if (detailAdapter == null) {
			dismissAllowingStateLoss();
			return;
		}

		// Existing ratings form the start of the list the adapter shows.
		ratingsList.addAll(detailAdapter.getRatings());

		this.submit = getView().findViewById(R.id.confirm);
		this.submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the ratings the adapter reports as entered, not ratingsList, and shows an
				// alert when there are none.
				if (userHaveEnteredAtLeastOneRating()) {
					// The progress dialog stays up until onLoadFinished dismisses it.
					progress.show();
					doRateRequests();
				} else {
					new AlertDialog.Builder(RatePlaceFragment.this.getActivity()).setMessage(getString(R.string.please_rate_some_categories_)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			}
		});

		// Rows come from ratingsList. The full set of category definitions comes from the values
		// of the detail adapter's category map.
		adapter = new DetailRatingCategoryAdapter(this.getActivity(), ratingsList, detailAdapter.getCategoriesMap().values());
		listHelper.setListAdapter(adapter);
		listHelper.getListView().setDividerHeight(0);
		listHelper.getListView().setDivider(null);
	}

	protected boolean userHaveEnteredAtLeastOneRating() {
		return this.adapter.getRatings().size() > 0;
	}

	protected void doRateRequests() {
		// Because onLoadFinished destroys the loader with this id, a later submit creates a new
		// loader instead of receiving the old result again.
		getLoaderManager().initLoader(LOADER_ID_RATE, null, ratePlaceLoaderCallback);
	}

	@Override
	public void onDestroyView() {
		listHelper.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onCategorySelected(PlaceCategoryDefinition category, float rate) {
		// The new rating is appended, and notifying the adapter shows its row.
		ratingsList.add(PlaceCategoryRating.fromPlaceCategoryDefinition(category, rate));
		adapter.notifyDataSetChanged();
	}
	private final class RateLoaderCallbacks implements LoaderManager.LoaderCallbacks<Void> {
		@Override
		public Loader<Void> onCreateLoader(int i, Bundle bundle) {
			// Reads the current user, the place, ratingsList and the adapter's ratings at the
			// moment the loader is created.
			return new RatePlaceLoader(RatePlaceFragment.this.getActivity(), BabyPlacesApplication.getCurrentUser(), detailAdapter.getPlace(), ratingsList, adapter.getRatings());
		}

		@Override
		public void onLoadFinished(Loader<Void> voidLoader, Void aVoid) {
			// Destroyed first, so a repeated submit starts a new request.
			getLoaderManager().destroyLoader(LOADER_ID_RATE);
			progress.dismiss();
			detailAdapter.reload();
			// Reuses the close button's listener, which dismisses the dialog while allowing state
			// loss.
			close.performClick();
		}

		@Override
		public void onLoaderReset(Loader<Void> voidLoader) {
		}
	}
}

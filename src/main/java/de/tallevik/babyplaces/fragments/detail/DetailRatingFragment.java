/*
 * Shows a place's category ratings in a list, taking the place, the ratings, the category map and
 * the touch detector from the hosting activity, which must implement IDetailAdapter. The list
 * footer holds an add-category button and a rate button. Adding a category makes a logged-out user
 * log in first, then reaches the category dialog through an EventBus event. The chosen category is
 * saved by DetailRatePlaceLoader, after which the host is asked to reload. The bus registration
 * made in onCreate is undone in onDestroy.
 */
package de.tallevik.babyplaces.fragments.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.DetailRatePlaceLoader;
import de.tallevik.babyplaces.fragments.ChooseCategoryDialogFragment;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.utils.DetailListViewHelper;
import de.tallevik.babyplaces.utils.DetailWaveTouchListener;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.widgets.ButtonCell;
import de.tallevik.babyplaces.widgets.adapters.ViewPlaceRatingsAdapter;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;

public class DetailRatingFragment extends Fragment
{

	/**
	 * One fixed id for the rating loader, so restartLoader replaces a rating save still pending
	 * instead of starting a second one.
	 */
	private final int LOADER_ID_RATE = 3;
	private int mLastFirstVisibleItem;
	private ListView mRatingList;
	private IDetailAdapter detailAdapter;
	private EventBus mEventBus;

	private Place mPlace;
	private DetailWaveTouchListener mDetector;
	private DetailListViewHelper mGestureHelper;
	private ButtonCell rate;
	private ButtonCell addCategory;

	/**
	 * Puts the index in the arguments bundle, which the system keeps when it recreates the
	 * fragment.
	 */
	public static DetailRatingFragment newInstance(int index)
	{
		DetailRatingFragment fragment = new DetailRatingFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_rating, container, false);

		mRatingList = rootView.findViewById(R.id.list);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registering here keeps the subscription for the fragment's whole lifetime until
		// onDestroy; a failed registration is only printed, and the fragment then receives no
		// AddCategorie events.
		mEventBus = BabyPlacesApplication.getInstance().getEventBus();
		try
		{
			mEventBus.register(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The cast throws ClassCastException if the host activity does not implement
		// IDetailAdapter; everything below reads its data through it.
		detailAdapter = (IDetailAdapter) getActivity();
		mDetector = detailAdapter.getTouchDetector();
		mPlace = detailAdapter.getPlace();
		addCategory = new ButtonCell(getContext(), getContext().getString(R.string.add_more_categories), ContextCompat.getDrawable(getContext(), R.drawable.round_border_blue_white), null, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A logged-out user logs in first; on success an AddCategorie event is posted
				// rather than opening the dialog directly, and onEventMainThread turns it into
				// openCatDialog.
				if (BabyPlacesApplication.getCurrentUser() == null)
				{
					MainActivity.showLoginDialog(getActivity(), new MainActivity.LoginListener()
					{

						@Override
						public void onLoggedIn()
						{
							mEventBus.post(new Event.AddCategorie());
						}
					});
				}
				else
				{
					openCatDialog();
				}
			}
		});
		((Button) addCategory.findViewById(R.id.button)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));

		rate = new ButtonCell(getContext(), getContext().getString(R.string.place_rate_button_title), ContextCompat.getDrawable(getContext(), R.drawable.btn_round_blue), null, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (detailAdapter != null)
				{
					MainActivity.ratePlace(getActivity(), detailAdapter);
				}
			}
		});
		((Button) rate.findViewById(R.id.button)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_white));
		// The two buttons and a spacer are stacked into one view because the footer is added as a
		// single view; the spacer height of 60 is in raw pixels, not dp.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(addCategory);
		layout.addView(rate);

		View listFooter = new View(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
		lp.height = 60;
		listFooter.setLayoutParams(lp);
		layout.addView(listFooter);

		// The footer is added before setAdapter below, the order that older ListView versions
		// require for footers.
		mRatingList.addFooterView(layout);

		mRatingList.setAdapter(new ViewPlaceRatingsAdapter(getContext(), detailAdapter.getRatings(), detailAdapter.getCategoriesMap()));
		// Created only after the list is fully set up; setMenuVisibility uses it once
		// detailAdapter is non-null.
		mGestureHelper = new DetailListViewHelper(getActivity(), mRatingList);

	}

	/**
	 * Opens the category chooser with the current ratings; the picked category and its initial
	 * rating become a PlaceCategoryRating that the rating loader saves.
	 */
	private void openCatDialog()
	{
		MainActivity.openChooseCategoryDialog(getActivity(), detailAdapter.getRatings(), new ChooseCategoryDialogFragment.IRatePlaceAddCategoryListener()
		{
			@Override
			public void onCategorySelected(PlaceCategoryDefinition category, float initRating)
			{
				getLoaderManager().restartLoader(LOADER_ID_RATE, null, new RateLoaderCallbacks(PlaceCategoryRating.fromPlaceCategoryDefinition
						(category, initRating)));
			}
		});
	}

	@Override
	public void setMenuVisibility(final boolean visible)
	{
		super.setMenuVisibility(visible);
		// detailAdapter is null until onActivityCreated, and this can be called earlier, so the
		// check prevents a null dereference.
		if (visible && detailAdapter != null)
		{
			// When the detector's view is on top the helper follows scrolling, otherwise touches,
			// so gesture handling is set anew each time this page becomes visible.
			if (detailAdapter.getTouchDetector().isViewOnTop())
			{
				mGestureHelper.setOnScrollListener();
			}
			else
			{
				mGestureHelper.setOnTouchListener();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the register call in onCreate so the bus keeps no reference to the destroyed
		// fragment.
		mEventBus.unregister(this);
	}


	/**
	 * EventBus calls this on the main thread for every posted AddCategorie event; the check skips
	 * it when the fragment has no activity or the activity is finishing, since the dialog needs a
	 * live activity.
	 */
	public void onEventMainThread(Event.AddCategorie event)
	{
		final Activity act = getActivity();
		if (act != null && !act.isFinishing())
		{
			act.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					openCatDialog();
				}
			});
		}
	}

	/**
	 * Carries the category to save into the loader, because restartLoader is given a null bundle.
	 */
	private final class RateLoaderCallbacks implements LoaderManager.LoaderCallbacks<Void>
	{

		public PlaceCategoryRating mCategory;

		public RateLoaderCallbacks(PlaceCategoryRating cat)
		{
			mCategory = cat;
		}

		@NonNull
		@Override
		public Loader<Void> onCreateLoader(int id, @Nullable Bundle args)
		{
			// The current user is read when the loader is created, which is after any login done
			// in the add-category flow.
			return new DetailRatePlaceLoader(getActivity(), BabyPlacesApplication.getCurrentUser(), mPlace, mCategory);
		}

		@Override
		public void onLoadFinished(@NonNull Loader<Void> loader, Void data)
		{
			// Destroying the finished loader stops LoaderManager from delivering the same result
			// again, for example when the fragment restarts, which would repeat the reload.
			getLoaderManager().destroyLoader(LOADER_ID_RATE);
			// Asks the host to reload its data so the list can show the new rating.
			detailAdapter.reload();
		}

		@Override
		public void onLoaderReset(@NonNull Loader<Void> loader)
		{

		}
	}


}

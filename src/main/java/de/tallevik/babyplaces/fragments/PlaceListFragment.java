/*
 * Shows a list of places that arrive as event-bus messages, and pages in more of them through an
 * endless adapter. onCreate registers with the application's event bus and onCreateView inflates
 * the list. onActivityCreated wraps a PlacesListAdapter over the shared places list in a
 * PlacesEndlessAdapter, and the event handlers rely on these adapters, so they assume
 * onActivityCreated has already run. An UpdatedPlaceList event replaces the places and re-arms
 * appending. When the list reaches its end, the adapter posts LoadNextPlacesPeriod, and a later
 * LoadDataDone or UpdatedPlaceList calls onDataReady to end that load. Subclasses may override how
 * an update fills the list.
 */
package de.tallevik.babyplaces.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.adapters.PlacesListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaceListFragment extends Fragment {

	private static final String TAG = PlaceListFragment.class.getSimpleName();
	/**
	 * This list is passed to the PlacesListAdapter, and the handlers change it in place before
	 * notifying the endless adapter.
	 */
	protected final List<Place> places = new ArrayList<Place>();
	private static final int LOADER_ID_LOAD_PLACES = 0;
	/**
	 * Used only to delay onDataReady once paging has run past the total.
	 */
	private Handler handler = new Handler();
	protected PlacesListAdapter placesListAdapter;
	protected ListView placesListView;
	private ViewGroup emptyFavList;
	private View listEmptyView;
	protected PlacesEndlessAdapter endlessAdapter;
	protected EventBus mEventBus;
	/**
	 * Holds the categories from the last UpdatedPlaceList and is passed on when a place is opened.
	 * It stays null until the first update arrives.
	 */
	protected List<PlaceCategoryDefinition> selectedCategories;
	public PlaceListFragment() {
		LogWrapper.d(TAG, "<init> " + getClass().getSimpleName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus calls methods named onEventMainThread on the main thread, which is how the
		// handlers below receive their events.
		mEventBus = BabyPlacesApplication.getInstance().getEventBus();
		try {
			mEventBus.register(this);
		} catch (Exception ex) {
			// A registration failure is printed and ignored, so the fragment still runs but gets
			// no events.
			ex.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.widget_places_list, container, false);
		placesListView = view.findViewById(R.id.place_list);
		emptyFavList = view.findViewById(R.id.empty_fav_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		placesListAdapter = new PlacesListAdapter(getActivity(), places);
		// The endless adapter adds a pending row, using the cell_progress layout, after the
		// wrapped adapter's rows, and the list view shows this combined adapter.
		endlessAdapter = new PlacesEndlessAdapter(getActivity(), placesListAdapter, R.layout.cell_progress);
		placesListView.setAdapter(endlessAdapter);
		placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes the wrapped adapter directly, because the endless adapter's
				// rows before its pending row are the wrapped adapter's rows.
				Place place = (Place) PlaceListFragment.this.placesListAdapter.getItem(position); 
				MainActivity.showPlaceDetails(PlaceListFragment.this, place, selectedCategories);
				// Posted after the details screen is requested, and carries the tapped place's
				// identifier.
				mEventBus.post(new Event.DeleteExistingPin(place.getIdentifier()));
			}
		});
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void showEmptyFavList(int visibility) {
		emptyFavList.setVisibility(visibility);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate.
		mEventBus.unregister(this);
	}

	public void onEventMainThread(Event.UpdatedPlaceList event) {
		selectedCategories = event.selectedCategories;
		this.placesListAdapter.setSelectedCategorties(event.selectedCategories);
		this.places.clear();
		this.places.addAll(event.places);
		// Appending may have been switched off at the end of a previous list, so a new list
		// switches it back on and sets its own total.
		this.endlessAdapter.setHasMoreData(true);
		this.endlessAdapter.setTotal(event.total);
		this.endlessAdapter.notifyDataSetChanged();
		// Ends the pending state, so reaching the end of the list can trigger the next load.
		this.endlessAdapter.onDataReady();
	}
	public void onEventMainThread(Event.RestartAppendingEndlessAdapter event) {
		endlessAdapter.restartAppending();
		
	}
	/**
	 * Only refreshes the rows and ends the pending load. The places list itself is filled
	 * elsewhere.
	 */
	public void onEventMainThread(Event.LoadDataDone event) {
		this.endlessAdapter.notifyDataSetChanged();
		this.endlessAdapter.onDataReady();
	}

	protected class PlacesEndlessAdapter extends EndlessAdapter {
		/**
		 * Stays at MAX_VALUE until the first update sets it, so until then every count is within
		 * the total.
		 */
		private int total = Integer.MAX_VALUE;
		private boolean hasMoreData = true;

		public PlacesEndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
			super(context, wrapped, pendingResource);
			// cacheInBackground therefore runs on the main thread. It only posts an event, and the
			// actual result arrives later through onDataReady.
			setRunInBackground(false);
		}

		// requests the next period of places; once past the total, appending stops and the pending view is released
		@Override
		protected boolean cacheInBackground() throws Exception {
			// A count up to the total means the total is not exceeded yet; with total 20 and 20
			// items shown, one more period is still requested.
			if (getWrappedAdapter().getCount() <= total) {
				// Returning true keeps the pending row until a LoadDataDone or UpdatedPlaceList
				// event calls onDataReady.
				mEventBus.post(new Event.LoadNextPlacesPeriod());
			} else {
				// Past the total there is nothing more to append, so the pending row goes; a fresh
				// list re-arms appending.
				setHasMoreData(false);
                // onDataReady runs 100 ms later instead of being called here, so it runs after
                // this method has returned false.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDataReady();
                    }
                }, 100);
			}
			// false tells EndlessAdapter to stop appending. true keeps waiting for data.
			return (hasMoreData());
		}

		/**
		 * Left empty because the event handlers write the new places into the list.
		 */
		@Override
		protected void appendCachedData() {
		}

		public boolean hasMoreData() {
			return hasMoreData;
		}

		public void setHasMoreData(boolean hasMoreData) {
			this.hasMoreData = hasMoreData;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
	}
}

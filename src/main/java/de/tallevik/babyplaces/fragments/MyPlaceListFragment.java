/*
 * Shows the current user's favourite places in the list inherited from PlaceListFragment. On every
 * resume a signed-in user gets a fresh load through loader 23 and PlaceFavouriteLoader. With no
 * user, the adapter is removed and the empty view is shown instead. When the load finishes, the
 * result is deduplicated, distances from the current location are computed, the places are sorted
 * nearest first, and the adapter is refreshed. The parent's list events are overridden as no-ops,
 * so only this loader changes the list.
 */
package de.tallevik.babyplaces.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.PlaceFavouriteLoader;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.model.meta.PlacesListBundle;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;
import de.tallevik.babyplaces.widgets.adapters.PlacesListAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class MyPlaceListFragment extends PlaceListFragment implements ProgressIndicationHelper.IHasProgressIndicator {

    private final String TAG = "MyPlaceListFragment";

    private PlacesListAdapter listAdapter;
    ProgressIndicationHelper progressHelper;
    
	/**
	 * The section number is stored in the arguments under "index", so it survives the fragment
	 * being recreated.
	 */
	public static MyPlaceListFragment newInstance(int sectionNumber) {
		MyPlaceListFragment fragment = new MyPlaceListFragment();
		Bundle args = new Bundle();
		args.putInt("index", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressHelper = new ProgressIndicationHelper(getActivity(), this);
        // The adapter wraps the parent's shared places list itself, so changes to places appear
        // after notifyDataSetChanged.
        listAdapter = new PlacesListAdapter(getActivity(), places);
        placesListView.setAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = BabyPlacesApplication.getCurrentUser();
        if (user != null) {
            // restartLoader, unlike initLoader, discards any earlier result, so favourites are
            // fetched again on each resume. The id 23 must match destroyLoader in onLoadFinished.
            getLoaderManager().restartLoader(23, null, new MyPlacesLoaderCallback());
        } else {
            // Detaching the adapter hides any favourites from an earlier session. onLoadFinished
            // attaches it again when it finds none set.
            placesListView.setAdapter(null);
            showEmptyFavList(View.VISIBLE);
        }
    }

	/**
	 * Overridden as a no-op so the parent's endless-list paging never appends to the favourites.
	 */
	@Override
	public void onEventMainThread(Event.RestartAppendingEndlessAdapter event) {
		// do nothing
	}

	@Override
	public void onEventMainThread(Event.LoadDataDone event) {
		// do nothing
	}

	@Override
	public void onEventMainThread(Event.UpdatedPlaceList event) {
		// do nothing
	}

    class MyPlacesLoaderCallback implements LoaderManager.LoaderCallbacks<PlacesListBundle> {

        @Override
        public Loader<PlacesListBundle> onCreateLoader(int id, Bundle args) {
            LogWrapper.d("lifecycle", TAG + ".onCreateLoader");
            // The loader object serves as the progress key. onLoadFinished and onLoaderReset stop
            // progress with the loader that the manager passes back.
            return progressHelper.startProgress(new PlaceFavouriteLoader(getActivity()));
        }

        @Override
        public void onLoadFinished(Loader<PlacesListBundle> loader, PlacesListBundle loadResultData) {
            LogWrapper.d("lifecycle", TAG + ".onLoadFinished");
            progressHelper.stopProgress(loader);
            // The loader is destroyed once its result is used so that no cached result is
            // delivered again. The next resume starts a new one.
            getLoaderManager().destroyLoader(23);
            // Clearing first means a null or empty result leaves the list empty, which triggers
            // the empty view at the end.
            places.clear();
            if (loadResultData != null && loadResultData.listResponse != null && loadResultData.listResponse.getObjects() != null) {
                if (!loadResultData.listResponse.getObjects().isEmpty()) {
                    places.clear();
                    places.addAll(loadResultData.listResponse.getObjects());
                    // Duplicates are removed through the HashSet, which relies on Place equality.
                    // For example, A, B, A becomes two entries. The set loses the order, which the
                    // sort below restores.
                    HashSet<Place> uniquePlaces = new HashSet<Place>();
                    uniquePlaces.addAll(places);
                    places.clear();
                    places.addAll(uniquePlaces);

                    Location currentLocation = BabyPlacesApplication.getInstance().getLocationHelper().getCurrentLocation();

                    // Distances are computed on the response objects. Every entry kept in places
                    // is one of those objects, so every listed place gets a distance.
                    for(Place place : loadResultData.listResponse.getObjects()) {
                        place.calculateDistanceFromLocation(currentLocation);
                    }

                    // Places are sorted by ascending distance. For example, places at 2.5 and 0.8
                    // end up with 0.8 first.
                    Collections.sort(places, new Comparator<Place>() {
                        @Override
                        public int compare(Place lhs, Place rhs) {
                            return Double.compare(lhs.getDistance(), rhs.getDistance());
                        }
                    });

                    LogWrapper.d("PlacesLoader", "places.size() = " + places.size() + "; total = " + loadResultData.listResponse.getTotal());
                    // The empty view is hidden only when at least one favourite arrived; otherwise
                    // it stays as it was until the check below.
                    showEmptyFavList(View.GONE);
                    LogWrapper.d(TAG, "PlacesLoader finished: total = " + places.size());
                }
            }

            // The adapter may have been detached in onResume while no user was signed in.
            if (placesListView.getAdapter() == null) {
                placesListView.setAdapter(listAdapter);
            }
            listAdapter.notifyDataSetChanged();
            // This also covers null or failed responses, because places was cleared at the start.
            if (places.isEmpty()) {
                showEmptyFavList(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<PlacesListBundle> loader) {
            LogWrapper.d("lifecycle", TAG + ".onLoaderReset");
            progressHelper.stopProgress(loader);
        }
    }

    /**
     * The progress helper is still driven by the loader, but this list shows no progress
     * indicator.
     */
    @Override
    public void setProgressIndication(boolean indicateProgress) {
        // do nothing
    }

}

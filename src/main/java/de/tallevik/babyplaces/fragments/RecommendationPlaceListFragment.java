/*
 * Keeps only places whose category rating matching the selected categories is at least 4. Business
 * places come first, and each group keeps the order in which it arrived. The paging, clicks and
 * event wiring come from PlaceListFragment.
 */
package de.tallevik.babyplaces.fragments;

import android.os.Bundle;

import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.utils.Event;

import java.util.ArrayList;
import java.util.List;

public class RecommendationPlaceListFragment extends PlaceListFragment {

	public RecommendationPlaceListFragment() {
	}

	/**
	 * Returns a new instance of this fragment for the given index.
	 */
	public static RecommendationPlaceListFragment newInstance(int position) {
		RecommendationPlaceListFragment fragment = new RecommendationPlaceListFragment();
		Bundle args = new Bundle();
		// Stores the position under the "index" key. Nothing shown here reads it back.
		args.putInt("index", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onEventMainThread(Event.UpdatedPlaceList event) {
		// Business places go straight into the cleared list, while the others are collected and
		// appended afterwards. For example, A (normal, 4.5), B (business, 4.0) and C (normal, 3.9)
		// become [B, A], and C is dropped.
		this.places.clear();
		List<Place> normalPlaces = new ArrayList<Place>();
		for (Place place : event.places) {
			List<PlaceCategoryRating> ratings = place.getCategories();
			// A place with a null or empty rating list is skipped.
			if (ratings == null || ratings.size() <= 0)
				continue;
			PlaceCategoryRating avgRating = PlaceCategoryRating.chooseCompatibleCategory(event.selectedCategories, ratings);
			// null means no rating matched the selected categories. Otherwise the rating must be
			// at least 4.0.
			if (avgRating == null || avgRating.getRating() < 4f)
				continue;
			if (place.getIsBusinessPlaceBoolean())
				this.places.add(place);
			else
				normalPlaces.add(place);
		}
		selectedCategories = event.selectedCategories;
		this.placesListAdapter.setSelectedCategorties(event.selectedCategories);
		this.places.addAll(normalPlaces);
		this.endlessAdapter.setHasMoreData(true);
		// This is the event's total from before filtering, and cacheInBackground compares the
		// filtered count against it.
		this.endlessAdapter.setTotal(event.total);
		this.endlessAdapter.notifyDataSetChanged();
		this.endlessAdapter.onDataReady();
	}

}

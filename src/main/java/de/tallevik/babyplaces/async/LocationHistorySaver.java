package de.tallevik.babyplaces.async;

import android.content.Context;

import com.google.places.model.PlaceDetails;

import de.tallevik.babyplaces.localstorage.SearchHistoryStorage;

/**
 * Adds one chosen location to the stored search history. Delivers true only when a new entry was
 * written.
 */
public class LocationHistorySaver extends DialogAsyncTaskLoader<Boolean> {

	private final PlaceDetails placeDetails;

	public LocationHistorySaver(Context context, PlaceDetails placeDetails) {
		super(context);
		this.placeDetails = placeDetails;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public Boolean loadInBackground() {
		return SearchHistoryStorage.putGooglePlaceDetails(getContext(), placeDetails);
	}
}

package de.tallevik.babyplaces.async;

import android.content.Context;

import com.google.places.model.PlaceDetails;

import de.tallevik.babyplaces.localstorage.SearchHistoryStorage;

import java.util.Map;

/**
 * Loads the stored location search history (place id to Google place details). The map is never
 * null; it is empty when nothing was stored.
 */
public class LocationHistoryLoader extends DialogAsyncTaskLoader<Map<String, PlaceDetails>> {

	public LocationHistoryLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public Map<String, PlaceDetails> loadInBackground() {
		return SearchHistoryStorage.getAllStoredGooglePlaceDetails(getContext());
	}
}

/*
 * Fetches Google Places autocomplete suggestions for one search string, using the API key, country
 * and language stored in string resources, and returns the raw response. Each start sends a new
 * request, and because the search text is fixed at construction, a new text needs a new loader.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import com.google.places.model.AutocompleteSearchResponse;
import com.google.places.webservice.WSGooglePlaces;

import de.tallevik.babyplaces.R;

public class GooglePlacesAutocompleteSearchLoader extends DialogAsyncTaskLoader<AutocompleteSearchResponse> {

	private final String searchString;

	public GooglePlacesAutocompleteSearchLoader(Context context, String searchString) {
		super(context);

		this.searchString = searchString;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		forceLoad();
	}

	@Override
	public AutocompleteSearchResponse loadInBackground() {
		return WSGooglePlaces.autocompleteSearch(getContext().getString(R.string.google_places_api_key), searchString, getContext().getString(R.string.google_places_api_country), getContext().getString(R.string.google_places_api_language));
	}
}

/*
 * Fetches Google Places details for the reference given at construction, using the API key and
 * language from string resources, and returns the raw response. Each start sends a new request.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import com.google.places.model.PlaceDetailsResponse;
import com.google.places.webservice.WSGooglePlaces;

import de.tallevik.babyplaces.R;

public class GooglePlacesDetailsLoader extends DialogAsyncTaskLoader<PlaceDetailsResponse> {

	private final String reference;

	public GooglePlacesDetailsLoader(Context context, String reference) {
		super(context);

		this.reference = reference;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		forceLoad();
	}

	@Override
	public PlaceDetailsResponse loadInBackground() {
		return WSGooglePlaces.placeDetails(getContext().getString(R.string.google_places_api_key), reference, getContext().getString(R.string.google_places_api_language));
	}
}

/*
 * Looks up the address for one latitude/longitude pair through the Google Places lookup, in the
 * language taken from a string resource, and returns the raw response. Each start of the loader
 * sends a new request.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import com.google.places.model.AddressLookupResponse;
import com.google.places.webservice.WSGooglePlaces;

import de.tallevik.babyplaces.R;

public class GooglePlacesAddressLookupLoader extends DialogAsyncTaskLoader<AddressLookupResponse> {

	private final double lat;
	private final double lng;

	public GooglePlacesAddressLookupLoader(Context context, final double lat, final double lng) {
		super(context);

		this.lat = lat;
		this.lng = lng;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		forceLoad();
	}

	@Override
	public AddressLookupResponse loadInBackground() {
		return WSGooglePlaces.lookupAddress(null, lat, lng, true, getContext().getString(R.string.google_places_api_language), null);
	}
}

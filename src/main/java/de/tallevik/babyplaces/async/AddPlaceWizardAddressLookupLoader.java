/*
 * Reverse-geocodes a coordinate through the Google Places address lookup and turns the first
 * result into prefill data for the add-place wizard: street plus house number, zip code and city.
 * The bundle also carries the category map held in CategoriesStorage, which CategoriesListLoader
 * writes after each category load. Any error from the lookup is shown as a dialog once the result
 * has been delivered.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import com.google.places.model.AddressLookupResponse;
import com.google.places.model.PlaceDetails;
import com.google.places.webservice.WSGooglePlaces;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.localstorage.CategoriesStorage;
import de.tallevik.babyplaces.model.meta.AddPlaceInitialDataBundle;

import java.util.List;

public class AddPlaceWizardAddressLookupLoader extends DialogAsyncTaskLoader<AddPlaceInitialDataBundle> {
	private static final String GOOGLE_IDENTIFIER_CITY = "locality";
	private static final String GOOGLE_IDENTIFIER_ZIP = "postal_code";
	private static final String GOOGLE_IDENTIFIER_STREET = "route";
	private static final String GOOGLE_IDENTIFIER_HOUSE_NUMBER = "street_number";

	private final double placeLat;
	private final double placeLng;

	/**
	 * Kept in a field so that deliverResult, which runs after loadInBackground, can check the
	 * lookup's error.
	 */
	private AddressLookupResponse googleAddress;


	public AddPlaceWizardAddressLookupLoader(Context context, final double placeLat, final double placeLng) {
		super(context);

		this.placeLat = placeLat;
		this.placeLng = placeLng;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		forceLoad();
	}

	@Override
	public AddPlaceInitialDataBundle loadInBackground() {
		AddPlaceInitialDataBundle bundle = new AddPlaceInitialDataBundle();

		googleAddress = WSGooglePlaces.lookupAddress(null, placeLat, placeLng, true, getContext().getString(R.string.google_places_api_language), null);

		// Empty defaults mean a missing component yields an empty field rather than null.
		String streetName = "";
		String houseNumber = "";
		bundle.city = "";
		bundle.zipcode = "";

		List<PlaceDetails.AddressComponent> address_components;
		if (googleAddress.getResults() != null && googleAddress.getResults().size() > 0 &&
				(address_components = googleAddress.getResults().get(0).getAddressComponents()) != null && address_components.size() > 0) {

			// Only the first result is read, and if several components share a type, the last one
			// wins.
			for (PlaceDetails.AddressComponent component : address_components) {
				if (component != null) {
					List<String> types = component.getTypes();

					if (types != null && types.size() > 0) {
						for (String type : types) {
							if (GOOGLE_IDENTIFIER_STREET.equals(type)) {
								streetName = component.getLongName();
							} else if (GOOGLE_IDENTIFIER_HOUSE_NUMBER.equals(type)) {
								houseNumber = component.getLongName();
							} else if (GOOGLE_IDENTIFIER_ZIP.equals(type)) {
								bundle.zipcode = component.getLongName();
							} else if (GOOGLE_IDENTIFIER_CITY.equals(type)) {
								bundle.city = component.getLongName();
							}
						}
					}
				}
			}
		}

		// For example, route "Main St" and street number "5" give "Main St 5". When neither is
		// found, the address is a single space.
		bundle.address = streetName + " " + houseNumber;
		bundle.categories = CategoriesStorage.getCategoriesMap(getContext());

		return bundle;
	}

	@Override
	public void deliverResult(AddPlaceInitialDataBundle data) {
		super.deliverResult(data);

		if (googleAddress != null && googleAddress.getError() != null) {
			showErrorDialog(googleAddress.getError());
		}
	}
}

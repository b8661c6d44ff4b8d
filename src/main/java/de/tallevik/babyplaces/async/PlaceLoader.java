/*
 * Fetches one place by identifier on a background thread and, when the web service returns at
 * least one object, bundles the first one with the locally stored category map. An empty or failed
 * response yields null, and deliverResult then shows any error kept in placeResponse.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.localstorage.CategoriesStorage;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.meta.PlaceDetailsBundle;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;

public class PlaceLoader extends DialogAsyncTaskLoader<PlaceDetailsBundle> {

	private String identifier;

	/**
	 * Kept after loadInBackground so deliverResult can check it for an error.
	 */
	private WebServiceResponseArray<PaidPlace> placeResponse;

	public PlaceLoader(Context context, String placeIdentifier) {
		super(context);
		this.identifier = placeIdentifier;

		
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public PlaceDetailsBundle loadInBackground() {

		placeResponse = WSBabyPlaces.place(identifier);

		if((placeResponse != null) && (placeResponse.getObjects() != null) && (placeResponse.getObjects().size() > 0))
		{
			PlaceDetailsBundle detailsBundle = new PlaceDetailsBundle();
			// Only the first returned object is used; any further ones are ignored.
			detailsBundle.place = placeResponse.getObjects().get(0);
			detailsBundle.categoriesMap = CategoriesStorage.getCategoriesMap(getContext());
			return detailsBundle;
		}
		return null;
	}



	@Override
	public void deliverResult(PlaceDetailsBundle data) {
		super.deliverResult(data);

		if((placeResponse != null) && (placeResponse.getError() != null)) {

			showErrorDialog(placeResponse.getError());
		}
	}
}

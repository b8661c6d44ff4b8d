/*
 * Rates one category of a place in two server calls, both made with the device id and the user. It
 * first attaches the category to the place, then sends the rating for that category. The loader's
 * result is Void, so the outcome travels through a field that loadInBackground sets and
 * deliverResult reads afterwards.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

public class DetailRatePlaceLoader extends DialogAsyncTaskLoader<Void> {
	private static final String TAG = DetailRatePlaceLoader.class.getSimpleName();

	private final User user;
	private Place place;
	private final PlaceCategoryRating categoryRating;
	/**
	 * Holds the rating call's response only when it carried an error; null means there is nothing
	 * to report.
	 */
	private WebServiceResponseBase placeRateErrorResponse = null;

	public DetailRatePlaceLoader(Context context, final User user, final Place place, final PlaceCategoryRating categoryRating) {
		super(context);
		this.place = place;
		this.categoryRating = categoryRating;
		this.user = user;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		forceLoad();
	}

	@Override
	public Void loadInBackground() {
		// A repeated load starts without the error of an earlier one.
		placeRateErrorResponse = null;
		WebServiceResponseBase placeAddCategoryResponse = WSBabyPlaces.placeAddCategory(this.place, categoryRating,
				BabyPlacesApplication.getDeviceID(), this.user);

		// The rating is sent only when the category call returned a response without an error.
		// Otherwise nothing is sent and no error is kept.
		if (placeAddCategoryResponse != null && placeAddCategoryResponse.getError() == null) {
			WebServiceResponseBase placeRateResponse = WSBabyPlaces.placeRate(this.place,
					categoryRating.getIdentifier(),
					BabyPlacesApplication.getDeviceID(),
					this.user,
					categoryRating.getRating());

			if (placeRateResponse != null && placeRateResponse.getError() != null) {
				placeRateErrorResponse = placeRateResponse;
			}
		}

		return null;
	}

	@Override
	public void deliverResult(Void nothing) {
		super.deliverResult(nothing);

		if (placeRateErrorResponse != null && placeRateErrorResponse.getError() != null) {
			showErrorDialog(placeRateErrorResponse.getError());
		}
	}
}

/*
 * Submits a user's ratings for a place on a background thread: for each given category it first
 * adds the category to the place if it is flagged as new, then posts the new rating when it is at
 * least 0.5. The loader returns no data. The last failed rating response is kept so deliverResult
 * can show its error.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

import java.util.HashMap;
import java.util.List;

public class RatePlaceLoader extends DialogAsyncTaskLoader<Void> {
	

	private static final String TAG = "RatePlaceLoader";

	private HashMap<String, Float> newRatings;

	private Place place;

	/**
	 * Null unless a rating request failed.
	 */
	private WebServiceResponseBase placeRateErrorResponse;
	
	private final List<PlaceCategoryRating> categories;
	private final User user;

	public RatePlaceLoader(Context context, User user, Place place, List<PlaceCategoryRating> categories, HashMap<String, Float> newRatings) {
		super(context);
		this.place = place;
		this.categories = categories;
		this.newRatings = newRatings;
		this.placeRateErrorResponse = null;
		this.user = user;

		
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}


	@Override
	public Void loadInBackground() {

		//Add new categories, then post every rating of at least 0.5 to the server
		for(PlaceCategoryRating cr : categories)
		{
			if(cr.isNew())
			{
				WSBabyPlaces.placeAddCategory(
						place,
						cr,
						BabyPlacesApplication.getDeviceID(),
						user);
			}
			
			
			// A missing map entry unboxes null and throws NullPointerException, which is caught so
			// the rating stays 0.0 and the category is skipped instead of the whole loop failing.
			float updatedRating = 0.0f;
			try{
				updatedRating = newRatings.get(cr.getIdentifier());
			}
			catch(NullPointerException ex){
				ex.printStackTrace();
			}
			
			if(updatedRating >= 0.5f)
			{
				WebServiceResponseBase resp = WSBabyPlaces.placeRate(
						place,
						cr.getIdentifier(),
						BabyPlacesApplication.getDeviceID(),
						user,
						updatedRating);
				
				if((resp != null) && (resp.getError() != null))
				{
					// Later failures overwrite earlier ones, so only the last error is shown.
					this.placeRateErrorResponse = resp;
				}
			}
		}

		return null;
		
	}

	@Override
	public void deliverResult(Void data) {
		super.deliverResult(data);

		if((placeRateErrorResponse != null) && (placeRateErrorResponse.getError() != null)) {

			showErrorDialog(placeRateErrorResponse.getError());
		}
	}


}

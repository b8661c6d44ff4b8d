/*
 * Loads the signed-in user's favourite places from the web service on a background thread, drops
 * places without usable categories, and packs the response with a bounding box of the remaining
 * places into a PlacesListBundle. Loading is forced as soon as the loader starts. The response is
 * kept in a field so deliverResult can show its error after handing the bundle on. With no current
 * user an empty bundle is returned and no request is made.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.RectD;
import de.tallevik.babyplaces.model.meta.PlacesListBundle;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;

import java.util.Iterator;
import java.util.List;

public class PlaceFavouriteLoader extends DialogAsyncTaskLoader<PlacesListBundle> {
	
	private WebServiceResponseArray<Place> places;
	
	private static String TAG = "PlaceFavouriteLoader";

	/**
	 * Captures the call stack at construction time, so toString can log where this loader was
	 * created.
	 */
	private Exception traceEntryPoint;
	
	public PlaceFavouriteLoader(Context context) {
		super(context);
		
		
		//DEBUG>>>
		traceEntryPoint = new Exception();
		//<<<DEBUG
		
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public PlacesListBundle loadInBackground() {
		

		PlacesListBundle placesListBundle = new PlacesListBundle();

		if(BabyPlacesApplication.getCurrentUser() != null)
		{
			// getCurrentUser() is called twice; if it turned null between the check and this call,
			// getToken() would throw.
			this.places = WSBabyPlaces.favouritePlaces(BabyPlacesApplication.getCurrentUser().getToken());

			RectD bbox = RectD.emptyRect();

			List<Place> placeList = this.places.getObjects();


			if(placeList != null)
			{
				for(Iterator<Place> it = placeList.iterator(); it.hasNext();)
				{
					Place p = it.next();

					// A null category list does not match the test below, so such places are kept;
					// a list holding only [null] is removed, but [null, x] is kept.
					List<PlaceCategoryRating> cats = p.getCategories();
					//Drop places whose category list is empty or holds a single null entry
					if((cats != null) &&
							((cats.size() == 0) ||
									((cats.size() == 1) && (cats.get(0) == null))))
					{
						it.remove();
						continue;
					}

					if(p.getIsBusinessPlaceBoolean())
					{
						BPAnalyticsConstants.GAT_LOAD_BUSINESS_PLACE.trackEvent(p.getIdentifier());
					}

					bbox.addPoint(p.getLatitude(), p.getLongitude());
				}
			}






			placesListBundle.listResponse = places;
			placesListBundle.boundingBox = bbox;


			if((this.places != null) && (this.places.getObjects() != null))
			{
				LogWrapper.d(TAG, "loaded places: count = " + this.places.getObjects().size() + "; total = " + this.places.getTotal() + "; bbox = " + bbox);
			}
		}
		
		
		return placesListBundle;
	}
	


	@Override
	public String toString() {
		String str = super.toString();
		
		if(traceEntryPoint != null)
		{
			LogWrapper.w("ProgressIndicationHelper", "", traceEntryPoint);
		}
		
		
		return str;
	}



	@Override
	public void deliverResult(PlacesListBundle data) {
		super.deliverResult(data);



		// Checked after super.deliverResult so the bundle is still delivered when the request
		// failed; with no current user the places field stays null and no dialog is shown.
		if((places != null) && (places.getError() != null)) {

			showErrorDialog(places.getError());
		}
	}
}

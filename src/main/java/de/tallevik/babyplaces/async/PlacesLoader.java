/*
 * Searches places around a centre point on a background thread, either by category list or by free
 * text depending on which constructor was used, and returns the response with a bounding box in a
 * PlacesListBundle. Places whose category list is empty or holds only null are dropped, business
 * places are reported to analytics, and every kept place widens the box. The response is held in a
 * field so deliverResult can show its error after passing the bundle on. Loading is forced as soon
 * as the loader starts.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;
import android.text.TextUtils;

import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.RectD;
import de.tallevik.babyplaces.model.meta.PlacesListBundle;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;

import java.util.Iterator;
import java.util.List;

public class PlacesLoader extends DialogAsyncTaskLoader<PlacesListBundle> {
	
	private WebServiceResponseArray<Place> places;
	
	private static String TAG = "PlacesLoader";
	
	/**
	 * Search centre and radius, passed unchanged to the web service; the centre is also added to a
	 * non-empty bounding box.
	 */
	double lat, lon, radius;
	
	/**
	 * Paging window passed to the web service as given.
	 */
	int offset, limit;
	
	List<PlaceCategoryDefinition> categories;
	String searchText;

	private Exception traceEntryPoint;
	
	public PlacesLoader(Context context, double lat, double lon, double radius, int offset, int limit, List<PlaceCategoryDefinition> categories) {
		super(context);
		this.lat = lat;
		this.lon = lon;
		this.radius = radius;
		this.offset = offset;
		this.limit = limit;
		this.categories = categories;
		
		
		//DEBUG>>>
		traceEntryPoint = new Exception();
		//<<<DEBUG
		
	}
	
	/**
	 * With this constructor categories stays null and the text search branch is taken unless the text
	 * is empty.
	 */
	public PlacesLoader(Context context, double lat, double lon, double radius, int offset, int limit, String searchText) {
		super(context);
		this.lat = lat;
		this.lon = lon;
		this.radius = radius;
		this.offset = offset;
		this.limit = limit;
		this.searchText = searchText;
		
		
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

		// TextUtils.isEmpty treats both null and "" as empty, so the category query runs for the
		// list constructor and also for a blank search text.
		if(TextUtils.isEmpty(searchText))
		{
			places = WSBabyPlaces.places(lat, lon, radius, offset, limit, categories, BabyPlacesApplication.getCurrentUser());
		}
		else
		{
			places = WSBabyPlaces.places(lat, lon, radius, offset, limit, searchText, BabyPlacesApplication.getCurrentUser());
		}
		
		RectD bbox = RectD.emptyRect();
	
		List<Place> placeList = places.getObjects();


		if(placeList != null)
		{
			for(Iterator<Place> it = placeList.iterator(); it.hasNext();)
			{
				Place p = it.next();
				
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

		// Example: one kept place at (52.5, 13.4) with centre (52.0, 13.0) gives a box spanning
		// both points; with no kept places the box stays empty instead of shrinking to the centre
		// alone.
		if(!bbox.isEmpty)
		{
			bbox.addPoint(lat, lon);//Add the center point of the search radius.
		}

		
		
		
		
		
		placesListBundle.listResponse = places;
		placesListBundle.boundingBox = bbox;
		

		if((places != null) && (places.getObjects() != null))
		{
			LogWrapper.d(TAG, "loaded places: count = " + places.getObjects().size() + "; total = " + places.getTotal() + "; bbox = " + bbox);
		}
		
		
		return placesListBundle;
	}
	

	public Exception getTraceEntryPoint() {
		return traceEntryPoint;
	}

	public void setTraceEntryPoint(Exception traceEntryPoint) {
		this.traceEntryPoint = traceEntryPoint;
	}

	@Override
	public String toString() {
		String str = super.toString();
		
		// Unlike the favourites loader, no stack trace is logged here; traceEntryPoint is only
		// reachable through its getter.
		LogWrapper.w("ProgressIndicationHelper", "");
		
		
		return str;
	}



	@Override
	public void deliverResult(PlacesListBundle data) {
		super.deliverResult(data);



		if((places != null) && (places.getError() != null)) {

			showErrorDialog(places.getError());
		}
	}
}

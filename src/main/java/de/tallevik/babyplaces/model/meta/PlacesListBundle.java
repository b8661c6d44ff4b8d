/*
 * Pairs a list response of places with the bounding box it belongs to.
 */
package de.tallevik.babyplaces.model.meta;

import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.RectD;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;

public class PlacesListBundle {
	public RectD boundingBox;
	public WebServiceResponseArray<Place> listResponse;
}

/*
 * Pairs a paid place with the category definitions keyed by string, so both travel together;
 * toString prints both in full.
 */
package de.tallevik.babyplaces.model.meta;

import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

import java.util.Map;

public class PlaceDetailsBundle {
	
	public PaidPlace place;
	public Map<String, PlaceCategoryDefinition> categoriesMap;

	@Override
	public String toString() {
		return "PlaceDetailsBundle [place=" + place + ", categoriesMap="
				+ categoriesMap + "]";
	}
	
}

/*
 * Holds the prefilled address, zip code and city for adding a place, plus the category definitions
 * keyed by string; toString reports only the category count.
 */
package de.tallevik.babyplaces.model.meta;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

import java.util.Map;

public class AddPlaceInitialDataBundle {
	
	public String address;
	public String zipcode;
	public String city;
	
	public Map<String, PlaceCategoryDefinition> categories;
	

	@Override
	public String toString() {
		return "AddPlaceDataBundle [address=" + address + ", zipcode="
				+ zipcode + ", city=" + city + ", categories.size() = "
				+ (categories == null ? "null" : categories.size()) + "]";
	}
	
}

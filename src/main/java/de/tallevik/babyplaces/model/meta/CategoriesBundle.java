/*
 * Carries the place categories in two forms: a map keyed by string and the web service array
 * response.
 */
package de.tallevik.babyplaces.model.meta;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;

import java.util.Map;

public class CategoriesBundle {
	
	public Map<String, PlaceCategoryDefinition> mapCategories;
	public WebServiceResponseArray<PlaceCategoryDefinition> listCategories;

}

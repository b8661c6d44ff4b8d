/*
 * Contract a place-detail adapter offers to its views. It gives access to the shown place and its
 * paid variant, category ratings, category definitions as a list of selected ones and as a
 * string-keyed map, a touch detector, a comment count setter and a reload hook.
 */
package de.tallevik.babyplaces.widgets.interfaces;

import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.utils.DetailWaveTouchListener;

import java.util.List;
import java.util.Map;

public interface IDetailAdapter {
    DetailWaveTouchListener getTouchDetector();

    void setTotalComments(int totalComments);

    List<PlaceCategoryRating> getRatings();

    public Map<String, PlaceCategoryDefinition> getCategoriesMap();

    Place getPlace();

    PaidPlace getPaidPlace();

    public List<PlaceCategoryDefinition> getSelectedCategories();

    void reload();
}

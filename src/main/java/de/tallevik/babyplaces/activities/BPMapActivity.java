package de.tallevik.babyplaces.activities;

import com.google.android.maps.MapActivity;

import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

import java.util.List;

/**
 * Legacy map screen hosted inside the place details fragment; keeps the places, position and
 * zoom it is given.
 */
public class BPMapActivity extends MapActivity {

    private List<Place> places;
    private List<PlaceCategoryDefinition> selectedCategories;
    private double latitude;
    private double longitude;
    private int zoom;

    public void setPlaces(List<Place> places, List<PlaceCategoryDefinition> selectedCategories) {
        this.places = places;
        this.selectedCategories = selectedCategories;
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}

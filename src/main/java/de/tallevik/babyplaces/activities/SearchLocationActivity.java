package de.tallevik.babyplaces.activities;

import android.location.Location;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.fragments.SearchLocationFragment;
import de.tallevik.babyplaces.widgets.interfaces.ISearchAdapter;

/**
 * Hosts SearchLocationFragment and gives it the search area. The intent carries "latitude" and
 * "longitude" in degrees and "radius" in km, all optional; the fragment expects the coordinates
 * in micro-degrees.
 */
public class SearchLocationActivity extends AbsFragmentContainerActivity implements ISearchAdapter {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return SearchLocationFragment.class;
    }

    @Override
    public double getRadius() {
        return getIntent().getDoubleExtra("radius", 0);
    }

    @Override
    public int getLatitude() {
        if (getIntent().hasExtra("latitude")) {
            return (int) (getIntent().getDoubleExtra("latitude", 0) * 1E6);
        }
        // Without a position from the map, the current location is searched around.
        Location location = BabyPlacesApplication.getInstance().getLocationHelper().getCurrentLocation();
        return (int) (location.getLatitude() * 1E6);
    }

    @Override
    public int getLongitude() {
        if (getIntent().hasExtra("longitude")) {
            return (int) (getIntent().getDoubleExtra("longitude", 0) * 1E6);
        }
        Location location = BabyPlacesApplication.getInstance().getLocationHelper().getCurrentLocation();
        return (int) (location.getLongitude() * 1E6);
    }
}

/*
 * Lets the user fix a place's coordinates by moving a map, and fill in address details from a
 * place search. Coordinates always come from the map's camera target: each camera change stores it
 * in mLatLon and re-biases the search box around it. Picking a search result records its address,
 * name, phone and website in a PlaceDetected and moves the camera there. That move, through the
 * camera listener, updates the stored coordinates. harvestData writes the coordinates and any
 * picked details into the form's place.
 */
package de.tallevik.babyplaces.widgets.addplace;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.maps.android.SphericalUtil;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.AddPlace;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;

import java.util.Arrays;

/*
    Page to choose the location of a place with a map view.
    Harvests the COORDINATE data into AddPlace.AddPlaceInner
*/
public class PlaceLocationPage extends LinearLayout
        implements IAddPlacePage, OnMapReadyCallback {

    private static final String TAG = PlaceLocationPage.class.getSimpleName();

    private final FragmentActivity mActivity;
    private final IPagesController pagesController;

    private AddPlaceUserForm form;

    private MapFragment googleMapFragment;
    private GoogleMap mGoogleMap;
    /**
     * Starts at 0,0, and only camera changes replace it, so harvesting before the map has moved
     * stores 0,0.
     */
    private LatLng mLatLon = new LatLng(0.0, 0.0);

    /**
     * Null until the user picks a search result; each new pick replaces it entirely.
     */
    private PlaceDetected placeDetected;

    public PlaceLocationPage(FragmentActivity activity, IPagesController pagesController, AddPlaceUserForm form) {
        super(activity);

        this.mActivity = activity;
        this.pagesController = pagesController;

        init();

        setData(form);
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_add_place_location_view, this, true);

        if (!getResources().getBoolean(R.bool.is_babyplaces)) {
            TextView title = findViewById(R.id.title);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
        }

        if (googleMapFragment == null) {
            // The map fragment is looked up in the activity's framework fragment manager; if it is
            // absent, the map is never set up and the coordinates stay at their initial value.
            googleMapFragment = (MapFragment) mActivity.getFragmentManager().findFragmentById(R.id.map);
            if (googleMapFragment != null) {
                googleMapFragment.getMapAsync(this);
            }
        }

        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        if (autocompleteFragment != null) {
            autocompleteFragment.setActivityMode(AutocompleteActivityMode.FULLSCREEN);
            // Specify the types of place data to return.
            autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.TYPES, Place.Field.ADDRESS_COMPONENTS, Place.Field.PHONE_NUMBER, Place.Field.WEBSITE_URI, Place.Field.LAT_LNG));

            // Set up a PlaceSelectionListener to handle the response.
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(@NonNull final Place place) {

                    placeDetected = new PlaceDetected();

                    // Only for establishments
                    if (place.getTypes()!=null && place.getTypes().contains(Place.Type.ESTABLISHMENT))
                        placeDetected.setName(place.getName());

                    placeDetected.setLatLng(place.getLatLng());
                    placeDetected.setPhoneNumber(place.getPhoneNumber());
                    if (place.getWebsiteUri()!=null)
                        placeDetected.setWebsiteUri(place.getWebsiteUri().toString());

                    if (place.getAddressComponents()!=null) {
                        String streetName = "";
                        String streetNumber = "";
                        String cityName = "";
                        String postalCode = "";

                        for (AddressComponent ac : place.getAddressComponents().asList()) {
                            Log.i(TAG, "addressComponent: " + ac.getTypes() + ", " + ac.getName());
                            // Each component fills the first matching slot in the order postal
                            // code, locality, route, street number. A later component with the
                            // same type overwrites an earlier one.
                            if (ac.getTypes().contains("postal_code"))
                                postalCode = ac.getName();
                            else if (ac.getTypes().contains("locality"))
                                cityName = ac.getName();
                            else if (ac.getTypes().contains("route"))
                                streetName = ac.getName();
                            else if (ac.getTypes().contains("street_number"))
                                streetNumber = ac.getName();
                        }
                        Log.i(TAG, "addressComponent, streetName: " + streetName);
                        Log.i(TAG, "addressComponent, streetNumber: " + streetNumber);
                        Log.i(TAG, "addressComponent, cityName: " + cityName);
                        Log.i(TAG, "addressComponent, postalCode: " + postalCode);
                        // For example, route "Main Street" with no street number gives "Main
                        // Street, ".
                        placeDetected.setStreetAndNumber(streetName + ", " + streetNumber);
                        placeDetected.setCityName(cityName);
                        placeDetected.setPostalCode(postalCode);
                    }

                    Log.i(TAG, "Place: " + place.getName() + ", " + place.getAddress() + ", " + place.getLatLng());
                    // The camera animation fires the camera listener set in setUpMap, which is how
                    // the picked location reaches mLatLon.
                    if (googleMapFragment!=null && place.getLatLng()!=null)
                        googleMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap map) {
                                Log.i(TAG, "Map ready, navigate to: " + place.getLatLng());
                                map.animateCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                            }
                        });
                }

                @Override
                public void onError(@NonNull Status status) {
                    Log.i(TAG, "An error occurred: " + status);
                }
            });
        }

    }

    /**
     * Biases search results toward a box around the map centre. Each corner is 50 km from the
     * centre, at headings 225 and 45 degrees. That puts each box edge about 35.4 km (50000 × sin
     * 45°) north, south, east or west of it.
     */
    private void setAutocompleteSearchLocationBias(LatLng center) {
        Log.d(TAG, "setAutocompleteSearchLocationBias:");
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        if (autocompleteFragment != null) {
            LatLng southwest = SphericalUtil.computeOffset(center, 50000, 225);
            LatLng northeast = SphericalUtil.computeOffset(center, 50000, 45);
            Log.d(TAG, "setAutocompleteSearchLocationBias: southwest: " + southwest);
            Log.d(TAG, "setAutocompleteSearchLocationBias: northeast: " + northeast);
            autocompleteFragment.setLocationBias(RectangularBounds.newInstance(new LatLngBounds(southwest, northeast)));
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mGoogleMap = map;
        setUpMap();
    }

    private void setUpMap() {
        // The my-location layer is switched on only when fine location permission is already
        // granted; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enable MyLocation Layer of Google Map
            mGoogleMap.setMyLocationEnabled(true);
        }

        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Runs on every camera move, both by the user and by the animations below and
                // after a search pick, so mLatLon always tracks the map centre.
                mLatLon = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                setAutocompleteSearchLocationBias(mLatLon);
            }
        });

        // go current location immediately
        Location current = BabyPlacesApplication.getInstance().getLocationHelper().getCurrentLocationOrNull();
        if (current!=null) {
            // Zoom level 17 is used when the app already knows the device location; otherwise the
            // map keeps its default view.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(current.getLatitude(), current.getLongitude()), 17);
            mGoogleMap.animateCamera(cameraUpdate);
        }

    }

    @Override
    public void setData(AddPlaceUserForm form) {
        this.form = form;
    }

    @Override
    public AddPlaceUserForm harvestData() {
        AddPlace.AddPlaceInner place = form.getAddPlaceObject().getPlace();
        place.setLatitude(mLatLon.latitude);
        place.setLongitude(mLatLon.longitude);

        if (placeDetected!=null){
            // When the pick had no address components, these three values are null and are passed
            // on as null.
            place.setAddress(placeDetected.getStreetAndNumber());
            place.setCity(placeDetected.getCityName());
            place.setZipcode(placeDetected.getPostalCode());
            // A pick that is not an establishment brings no name, phone or website; those entered
            // earlier are then kept.
            if (placeDetected.getName() != null)
                place.setName(placeDetected.getName());
            if (placeDetected.getPhoneNumber() != null)
                place.setPhone(placeDetected.getPhoneNumber());
            if (placeDetected.getWebsiteUri() != null)
                place.setWebsite(placeDetected.getWebsiteUri());
        }
        return this.form;
    }

    @Override
    public boolean canLeavePage() {
        return true;
    }

    @Override
    public boolean isPageValid() {
        // Always reports false, while canLeavePage always allows leaving.
        return false;
    }

    @Override
    public String getTitle(int position) {
        // Returns null for every position.
        return null;
    }

    @Override
    public void requestFocusForChild() {
    }

    @Override
    public boolean showCannotLeavePageWarning() {
        // Returns true without showing any warning.
        return true;
    }
}

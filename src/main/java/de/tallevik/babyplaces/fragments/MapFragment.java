/*
 * Shows places on a Google map and keeps the map in step with a paged places loader. Camera moves,
 * the locate-me and search buttons, category changes, resumes and next-page events all end in
 * restartLoader calls on one loader id. PlacesLoaderCallback merges each answer into places,
 * placesMap and placeMarkers, sorts by distance, posts list events and may page on with a doubled
 * radius. Markers are added on the main thread with icons fetched asynchronously, and clicks
 * toggle a single expanded marker, where a second click opens the place details. mGoogleMap is set
 * only in onMapReady, and location use depends on the fine-location permission.
 */
package de.tallevik.babyplaces.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.PlacesLoader;
import de.tallevik.babyplaces.location.ILocationInterested;
import de.tallevik.babyplaces.location.LocationHolder;
import de.tallevik.babyplaces.maps.balloons.CustomMarker;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.RectD;
import de.tallevik.babyplaces.model.meta.PlacesListBundle;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * Hosts the Google map of places. It keeps three views of the same data in step: the places list,
 * placesMap keyed by identifier, and placeMarkers (the map markers) under the same key.
 * currentExpandedMarker names the one key whose marker is shown in its expanded form.
 */
public class MapFragment extends Fragment implements IMapFragmentController, ILocationInterested, ProgressIndicationHelper.IHasProgressIndicator, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "MapFragment";

    /**
     * Every places load uses this id, so each restartLoader call replaces whatever places load is
     * still running.
     */
    private final static int LOADER_ID_LOAD_PLACES = 0;

    /**
     * The two codes let onRequestPermissionsResult tell a request made when the view opens from
     * one made by the locate-me button.
     */
    private final static int REQUEST_LOCATION_PERMISSION_ON_OPEN = 1234;
    private final static int REQUEST_LOCATION_PERMISSION_ON_LOCATE_ME = 4321;

    /**
     * onActivityResult has no branch for this code, so the return from the settings screen is
     * noticed only through onResume, which checks the permission again.
     */
    private final static int APPLICATION_SETTINGS = 1052;

    /**
     * Set true in onCreateLoader and false in onLoadFinished. checkIfNeedToReload reads it to
     * avoid queuing loads while one runs.
     */
    private boolean loaderIsBusy = false;

    ProgressIndicationHelper progressHelper;
    private TextView mProgressBanner;

    private ImageButton btnMapView;

    private com.google.android.gms.maps.MapFragment googleMapFragment;

    /**
     * One instance serves every places load, so its fields always describe the most recently
     * created load.
     */
    PlacesLoaderCallback mPlacesLoaderCallback = new PlacesLoaderCallback();

    /**
     * Sorted by distance after each accepted load and written to the saved state.
     * onSaveInstanceState casts it to ArrayList, which holds because it is created as one.
     */
    final List<Place> places = new ArrayList<>();

    final HashMap<String, Place> placesMap = new HashMap<>();

    private EventBus mEventBus;

    /**
     * Stays 0 until setMapLayoutViewBounds runs, so any radius computed before that comes out as 0
     * km.
     */
    int mapViewWidth;
    int mapViewHeight;
    int mapViewMode;
    List<PlaceCategoryDefinition> selectedCategories;

    /**
     * Integer part of the camera zoom, refreshed on every camera change and used as the zoom input
     * of the radius formula.
     */
    int newZoomLevel = INITIAL_ZOOM_LEVEL;
    /**
     * Box of the last accepted non-appending load. It is null until then, which makes
     * checkIfNeedToReload reload on any camera move.
     */
    public RectD boundingBox;
    /**
     * Load radius in kilometers. It keeps 50 until calculateMapViewWidthInKiloMeters first
     * overwrites it, and it is also handed to the location search.
     */
    public double radius = 50;

    private boolean isCurrentMapViewModeMap = true; //Default map mode is map

    private LocationHolder mLocationHelper = BabyPlacesApplication.getInstance().getLocationHelper();

    private GoogleMap mGoogleMap;

    /**
     * Center used for loads until a camera change, the sensor location or a search result replaces
     * it.
     */
    private LatLng lastLatLon = new LatLng(51.117316,10.480976);

    private HashMap<String, Marker> placeMarkers = new HashMap<String, Marker>();

    /**
     * Holds a place identifier, which is also the marker snippet, or null when no marker is
     * expanded.
     */
    private String currentExpandedMarker;

    /**
     * Page size used when a load bundle has no "count" and for each next-page event.
     */
    public static final int DEFAULT_LOAD_PLACES_COUNT = 20;
    public static final int DEFAULT_LOAD_PLACES_FROM = 0;

    /**
     * Zoom used when the camera animates to a location, and the starting value of newZoomLevel.
     */
    public static final int INITIAL_ZOOM_LEVEL = 17;
    /**
     * Zoom assumed for the first load after a location search, so the radius matches a city-wide
     * view.
     */
    private static final int DEFAULT_CITY_ZOOM = 12;

    /** Minimal RectD.maxDiff of the camera target from the loaded bounding box that triggers a reload. */
    private static final double PLACES_LOAD_TRESHOLD = 0.02d;

    /**
     * Scale factor of the width formula, divided there by two to the power of zoom minus one.
     */
    private static final double MapViewKiloMetersPerPixelAtZoomLevelOne = 156.28071484375d;
    /**
     * Inverse powers of two, indexed by zoom level minus one.
     */
    private static final double powersOf2sInv[] = {
            1.0d,
            1.0d/2.0d,
            1.0d/4.0d,
            1.0d/8.0d,
            1.0d/16.0d,
            1.0d/32.0d,
            1.0d/64.0d,
            1.0d/128.0d,
            1.0d/256.0d,
            1.0d/512.0d,
            1.0d/1024.0d,
            1.0d/2048.0d,
            1.0d/4096.0d,
            1.0d/8192.0d,
            1.0d/16384.0d,
            1.0d/32768.0d,
            1.0d/65536.0d,
            1.0d/131072.0d,
            1.0d/262144.0d,
            1.0d/524288.0d,
            1.0d/1048576.0d,
            1.0d/2097152.0d,
            1.0d/4194304.0d,
            1.0d/8388608.0d,
            1.0d/16777216.0d,
            1.0d/33554432.0d,
            1.0d/67108864.0d,
            1.0d/134217728.0d,
            1.0d/268435456.0d,
            1.0d/536870912.0d,
            1.0d/1073741824.0d,
            1.0d/2147483648.0d
    };

    /**
     * Static, so it is shared by all instances. It is set from the display density in onCreate and
     * stays 1 until then, which treats pixels as unscaled.
     */
    private static double densityInv = 1.0d;

    /**
     * Returns the visible map width in kilometers.
     * @param mapViewWidth -- map view width in pixels
     * @param zoomLevel -- zoomLevel integer in Google Maps
     */
    public static double calculateMapViewWidthInKiloMeters(int mapViewWidth, int zoomLevel){
        // Zoom 1 and below map to index 0, and zoom z maps to index z - 1. The table has 32
        // entries, so a zoom above 32 would index past its end.
        zoomLevel = (zoomLevel - 1 >= 0 ? zoomLevel - 1 : 0);
        LogWrapper.d("motion", String.format("mapViewWidth=%d, densityInv=%.2f, MapViewKiloMetersPerPixelAtZoomLevelOne=%.6f, zoomLevel=%d, pow2(z)=%.6f",
                                                mapViewWidth,    densityInv,    MapViewKiloMetersPerPixelAtZoomLevelOne,    zoomLevel,    powersOf2sInv[zoomLevel]));
            // Example with a 1080 px view, density 3 and zoom 17: index 16 gives 1/65536, so 1/3 *
            // 156.2807 / 65536 * 1080 * 10 ≈ 8.58 km.
            return densityInv * MapViewKiloMetersPerPixelAtZoomLevelOne * powersOf2sInv[zoomLevel] * mapViewWidth * 10d;
    }

    /**
     * Set when a second marker click opens the details. The next finished places load clears it
     * and nudges the camera, which makes the map re-check for a reload.
     */
    private boolean isFromDetail = false;

    /**
     * Counts automatic enlarged-radius appends in a row. onLoadFinished stops paging after three
     * and resets the count when it stops.
     */
    private int tryCounter = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_SEARCH_LOCATION returns from the location search. On success the map moves to
        // the searched location and loads places there.
        if (requestCode == MainActivity.REQUEST_SEARCH_LOCATION && resultCode == Activity.RESULT_OK) {
            // Moves the camera to the searched location and starts a fresh load there with the
            // city zoom.
            setFoundLocationAndLoad();
        } else if (requestCode == MainActivity.REQUEST_SHOW_PLACE && resultCode == Activity.RESULT_OK && data != null) {
            // replace the stored place with the updated one returned by the caller
            Place updatedPlace = data.getParcelableExtra("place");
            // If no entry in places has the identifier, nothing changes. This includes a place
            // that the marker click removed before opening the details.
            if (updatedPlace != null) {
                // Only the first matching entry in the places list is replaced, and placesMap
                // takes the updated instance too.
                ListIterator<Place> iterator = places.listIterator();
                while (iterator.hasNext()) {
                    Place place = iterator.next();
                    if (place != null && place.getIdentifier().equals(updatedPlace.getIdentifier())) {
                        iterator.set(updatedPlace);
                        placesMap.put(updatedPlace.getIdentifier(), updatedPlace);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is a ViewGroup with the loading banner and the map menu buttons, all served by
        // one click listener.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_map, container, false);
        mProgressBanner = v.findViewById(R.id.loading_banner);

        btnMapView = v.findViewById(R.id.btn_map_switch);
        ImageButton btnPosition = v.findViewById(R.id.btn_position);
        ImageButton btnSearch = v.findViewById(R.id.btn_search);

        MapMenuOnClickListener listener = new MapMenuOnClickListener();
        btnMapView.setOnClickListener(listener);
        btnPosition.setOnClickListener(listener);
        btnSearch.setOnClickListener(listener);
        v.findViewById(R.id.btn_mapmenu_addplace).setOnClickListener(listener);

        // The permission is asked for as the view opens. The result arrives in
        // onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION_ON_OPEN.
        if (ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION_ON_OPEN);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LogWrapper.d("lifecycle", TAG + ".onActivityCreated: savedInstanceState = " + (null != savedInstanceState));

        // Must exist before any places load, because onCreateLoader and onLoadFinished both go
        // through it.
        progressHelper = new ProgressIndicationHelper(getActivity(), this);

        if (savedInstanceState != null) {
            selectedCategories = savedInstanceState.getParcelableArrayList("baby_places_parcel.selectedCategories");
            ArrayList<Place> savedPlaces = savedInstanceState.getParcelableArrayList("baby_places_parcel.places");

            // A saved, non-empty list replaces the in-memory state. Markers are dropped instead of
            // restored, because they belong to the old map and are drawn again when places load.
            if (savedPlaces != null && savedPlaces.size() > 0) {

                this.places.clear();
                this.placesMap.clear();
                placeMarkers.clear();
                currentExpandedMarker = null;

                this.places.addAll(savedPlaces);

                // Rebuilds the identifier index from the restored list. With duplicate
                // identifiers, the later place wins.
                for (Place place : this.places) {
                    placesMap.put(place.getIdentifier(), place);
                }
            }
        }
        // Finds the platform map fragment and asks for the map asynchronously, which leads to
        // onMapReady.
        initMap();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogWrapper.d("lifecycle", TAG + ".onSaveInstanceState");
        // selectedCategories is cast to ArrayList, and a null value is stored as null.
        outState.putParcelableArrayList("baby_places_parcel.selectedCategories", (ArrayList<? extends Parcelable>) selectedCategories);

        // An empty list is not saved, so on restore the saved-list branch is skipped and the fresh
        // fragment's empty state is kept.
        if( places.size() > 0 ){
            outState.putParcelableArrayList("baby_places_parcel.places", (ArrayList<? extends Parcelable>) places);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventBus = BabyPlacesApplication.getInstance().getEventBus();
        // Any exception from registering is printed and swallowed, so onCreate still finishes.
        try {
            mEventBus.register(this);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        LogWrapper.d("lifecycle", TAG + ".onCreate: savedInstanceState = " + (null != savedInstanceState));

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a density of 2.0 gives densityInv 0.5, which halves every computed radius.
        densityInv = 1d / metrics.density;
        LogWrapper.d("radius", "density = " + metrics.density);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location tracking restarts only with the permission. onPause stops it again.
        if (ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationHelper.restart();
        }

        // Loads run on every resume. They merge into the current list unless the application has
        // asked for a full reload.
        refreshLocationAfterResumeAndStartTracking();

        // On API levels above 22, any expanded marker is collapsed back to a normal pin on resume.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ){
            rebuildMarker();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION_ON_OPEN: {
                // The permission is read again here instead of from grantResults. When it is
                // granted, tracking restarts, a load starts and the map's my-location layer is
                // switched on if the map is ready.
                if (ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    mLocationHelper.restart();
                    refreshLocationAfterResumeAndStartTracking();
                    if( mGoogleMap != null ){
                        mGoogleMap.setMyLocationEnabled(true);
                    }
                }
                break;
            }

            case REQUEST_LOCATION_PERMISSION_ON_LOCATE_ME : {
                // Only the denied outcome is handled for the locate-me request. A grant does
                // nothing here.
                if (ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                    // permission not granted, determine course of action

                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // explain why the permission is needed and ask again
                        new AlertDialog.Builder(requireContext())
                                .setMessage(R.string.locate_me_permissions_rationale)
                                .setCancelable(false)
                                .setPositiveButton(R.string.grant_access, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MapFragment.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                REQUEST_LOCATION_PERMISSION_ON_LOCATE_ME);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();

                    } else {
                        // the permission can only be granted in the app settings now
                        new AlertDialog.Builder(requireContext())
                                .setMessage(R.string.locate_me_permissions_settings)
                                .setCancelable(false)
                                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        goToApplicationSettings();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();

                    }

                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    private void goToApplicationSettings() {
        final Intent i = new Intent();
        // Opens this package's own details page in the system settings. FLAG_ACTIVITY_NO_HISTORY
        // keeps that page out of the task history after the user leaves it.
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivityForResult(i,APPLICATION_SETTINGS);
    }

    private void onLocateMeButtonClicked() {
        //check permission:
        if (ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With the permission, the camera animates to the sensor location, and the camera
            // change listener then decides whether to load.
            setSensorLocationAndLoad();
        }
        else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_LOCATION_PERMISSION_ON_LOCATE_ME);
        }
    }

    private void refreshLocationAfterResumeAndStartTracking() {
        // fromResume true means the finished load only adds places missing from the list. False
        // means it replaces the list and clears the map.
        boolean fromResume = true;
        if( BabyPlacesApplication.getInstance().needReloadList() ){
            fromResume = false;
        }
        reloadPlaces(fromResume);
        // The reload flag is consumed, so only the next resume after it was set does a full
        // reload.
        BabyPlacesApplication.getInstance().setReloadList(false);
        LogWrapper.d("lifecycle", TAG + ".onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocationHelper.stop();
        LogWrapper.d("lifecycle", TAG + ".onPause");
    }

    private void initMap() {
        // The lookup runs once. Later calls reuse the stored reference and do not request the map
        // again.
        if( null == googleMapFragment ){
            // The map lives in the activity's framework fragment manager under R.id.map, not in
            // this fragment's child fragments.
            googleMapFragment = (com.google.android.gms.maps.MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);

            if( null != googleMapFragment ){
                googleMapFragment.getMapAsync(this);
            }
        }

    }

    /**
     * Removes the platform map fragment when this fragment's view goes away or it detaches.
     * commitAllowingStateLoss lets the removal run even after the state was saved.
     */
    private void commitMaps() {
        Activity activity = getActivity();
        if (googleMapFragment != null && activity != null && !activity.isFinishing()) {
            //avoid crash  " java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState"
            try {
                activity.getFragmentManager().beginTransaction().remove(googleMapFragment).commitAllowingStateLoss();
            }
            catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // Runs after onDestroyView has already called commitMaps, so the removal is tried a second
        // time.
        commitMaps();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commitMaps();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Every marker and camera call in this class needs mGoogleMap, which becomes non-null only
        // from here on.
        setUpMap();

    }


    /**
     * Called again for each GPS location event, so listeners are set anew and the camera goes back
     * to the sensor location every time.
     */
    private void setUpMap() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }

        mGoogleMap.setIndoorEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Each camera move refreshes the zoom and center used by the next load before the reload
        // check runs.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                newZoomLevel = (int) cameraPosition.zoom;
                lastLatLon = new LatLng(cameraPosition.target.latitude,cameraPosition.target.longitude);
                checkIfNeedToReload(cameraPosition);
            }
        });

        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning a view from getInfoWindow replaces the default info bubble with the
                // no_info_window layout for every marker.
                return getActivity().getLayoutInflater().inflate(R.layout.no_info_window,null);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker snippet serves as the place identifier. It keys both placesMap and
                // placeMarkers.
                String clickedMarkerId = marker.getSnippet();
                if (currentExpandedMarker != null && currentExpandedMarker.equals(clickedMarkerId)) {
                    //second click on expanded marker
                    //go to detail page
                    isFromDetail = true;
                    // The opened place is dropped from the list, the index and the map. A later
                    // resume load adds it again, because a fromResume merge re-adds places missing
                    // from the list and draws them.
                    MainActivity.showPlaceDetails(MapFragment.this, placesMap.get(clickedMarkerId), selectedCategories);
                    places.remove(placesMap.get(clickedMarkerId));
                    placesMap.remove(clickedMarkerId);
                    placeMarkers.get(currentExpandedMarker).remove();
                    placeMarkers.remove(currentExpandedMarker);
                    currentExpandedMarker = null;
                } else {
                    //first click -> expand pin
                    marker.remove();
                    if (currentExpandedMarker != null) {
                        //collapse current expanded
                        Place placeToCollapse = placesMap.get(currentExpandedMarker);
                        // The expanded marker may not be in placeMarkers yet while its icon is
                        // still loading. In that case nothing is collapsed, and
                        // currentExpandedMarker is then simply overwritten.
                        if (placeMarkers.containsKey(currentExpandedMarker)) {
                            placeMarkers.get(currentExpandedMarker).remove();
                            placeMarkers.remove(currentExpandedMarker);
                            currentExpandedMarker = null;
                            //add normal pin
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing() && placeToCollapse != null) {
                                createMarkerForMap(activity, placeToCollapse, false);
                            }
                        }
                    }
                    Place placeToExpand = placesMap.get(clickedMarkerId);
                    currentExpandedMarker = clickedMarkerId;
                    //expand clicked marker
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        marker.showInfoWindow();
                        // The expanded marker is added asynchronously by createMarkerForMap, so
                        // for a moment the place may have no marker on the map.
                        createMarkerForMap(activity, placeToExpand, true);
                    }
                }
                // Returning false keeps the map's default click behavior, which centers the camera
                // on the marker. That camera move then goes through the reload check.
                return false;
            }
        });

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clicking anywhere on the map collapses the expanded marker.
                rebuildMarker();
            }
        });

        // Each setup ends by moving the camera to the sensor location, which starts the first load
        // through the camera change listener.
        setSensorLocationAndLoad();
    }

    private void rebuildMarker(){
        // Collapsing needs the expanded marker to be in placeMarkers. A marker still waiting for
        // its icon stays expanded.
        if (currentExpandedMarker != null && placeMarkers.containsKey(currentExpandedMarker)) {
            placeMarkers.get(currentExpandedMarker).remove();
            placeMarkers.remove(currentExpandedMarker);
            Place placeToCollapse = placesMap.get(currentExpandedMarker);
            currentExpandedMarker = null;
            //add normal pin
            Activity activity = getActivity();
            // The place must still be in placesMap, because a deleted place gets no new pin.
            if (activity != null && !activity.isFinishing() && placeToCollapse != null) {
                createMarkerForMap(activity, placeToCollapse, false);
            }
        }
    }


    private void checkIfNeedToReload(CameraPosition cameraPosition) {
        // Camera moves while a load is running never queue another load. The next move after the
        // load finishes re-checks. Until a first box is loaded (the resume load at start may still
        // run when the map first moves to the location), the move restarts the load instead.
        if (isLoaderBusy() && null != boundingBox) return;
        double vewLatitude = cameraPosition.target.latitude;
        double vewlongtitude = cameraPosition.target.longitude;

        // The radius is recomputed for the current zoom even when no load follows, so the search
        // button gets the current value.
        radius = calculateMapViewWidthInKiloMeters(mapViewWidth, newZoomLevel);
        if( null != boundingBox ) {
                // Example: with the 0.02 threshold, a difference of 0.015 keeps the loaded places
                // and 0.025 starts a fresh load.
                if (RectD.maxDiff(boundingBox, vewLatitude, vewlongtitude) >= PLACES_LOAD_TRESHOLD) {
                    reloadPlaces(false);
                }
        }
        else
        {
          reloadPlaces(false); // no bounding box loaded yet
        }
    }

    private void reloadPlaces(boolean fromResume) {
        Bundle args = new Bundle();
        args.putBoolean("fromResume", fromResume);

        // restartLoader discards a load still running under the same id, so only the newest
        // request delivers results.
        getLoaderManager().restartLoader(LOADER_ID_LOAD_PLACES, args, mPlacesLoaderCallback);
    }

    @Override
    public void setMapLayoutViewBounds(int mapWidth, int mapHeight) {
        this.mapViewWidth = mapWidth;
        this.mapViewHeight = mapHeight;
        // The radius is recomputed because the view width is one of the formula's inputs.
        radius = calculateMapViewWidthInKiloMeters(mapViewWidth, newZoomLevel);

        LogWrapper.d("lifecycle", "setMapLayoutViewBounds: "
                + " mapWidth = " + mapWidth);

        // Requires the view to exist and its layout params to be FrameLayout.LayoutParams.
        // Otherwise getView returns null or the cast fails.
        View v = getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        params.width = mapWidth;
        params.height = mapHeight;
        v.setLayoutParams(params);
    }

    @Override
    public void setViewMode(int mode) {
        this.mapViewMode = mode;

        // Only the map and satellite modes touch the map, and both need mGoogleMap to be set. Any
        // other mode is just stored.
        switch(mapViewMode) {
            case MAP_VIEW_MODE_MAP: { // map
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            }
            case MAP_VIEW_MODE_SATTELITE: { // satellite
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            }
        }
    }
    @Override
    public void setCategories(List<PlaceCategoryDefinition> categories) {
        this.selectedCategories = categories;
        // Outside of being added, only the categories are stored, and the next load uses them.
        if (this.isAdded() ) {
            Loader placesLoader = getLoaderManager().getLoader(LOADER_ID_LOAD_PLACES);
            if( placesLoader != null ){
                // The running load is stopped and its progress ended before a fresh load replaces
                // it.
                if (placesLoader.isStarted()) {
                    placesLoader.stopLoading();
                }
                progressHelper.stopProgress(placesLoader);
            }

            // fromResume false means the result replaces the whole list and clears the map.
            Bundle args = new Bundle();
            args.putBoolean("fromResume", false);

            getLoaderManager().restartLoader(LOADER_ID_LOAD_PLACES, args, mPlacesLoaderCallback);
        }
    }

    private void addMarkerToMap(final List<Place> placeList) {
        // The marker loader is destroyed and restarted under its own id, separate from the places
        // loader. Each call then creates a new loader with the new list captured.
        getLoaderManager().destroyLoader(21);
        getLoaderManager().restartLoader(21, null, new LoaderManager.LoaderCallbacks<Void>() {
            @Override
            public Loader<Void> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<Void>(getActivity()) {

                    @Override
                    protected void onStartLoading() {
                        super.onStartLoading();
                        forceLoad();
                    }

                    @Override
                    public Void loadInBackground() {
                        final Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            // The background loader only posts the work, and the marker calls run
                            // on the UI thread, as the Maps API requires.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Expansion tracking is reset before markers are added. Keys
                                    // already in placeMarkers are skipped, so existing pins are
                                    // not duplicated.
                                    currentExpandedMarker = null;

                                    for (Place place : placeList) {
                                        if (!placeMarkers.containsKey(place.getIdentifier())) {
                                            createMarkerForMap(activity, place, false);
                                        }
                                    }
                                }
                            });
                        }
                        return null;
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<Void> loader, Void data) {

            }

            @Override
            public void onLoaderReset(Loader<Void> loader) {

            }
        });
    }

    /**
     * Marker icons arrive asynchronously, so the marker enters placeMarkers only in the callback.
     * Until then, containsKey checks do not see it. A place with no compatible rating gets the
     * loading drawable straight away.
     */
    private void createMarkerForMap(final Context ctx, final Place place, final boolean expand) {
        if (place == null) {
            //Workaround - sometimes place was not in placesMap
            return;
        }
        // The first category rating compatible with the selection picks the icon. With none, the
        // marker uses the loading drawable straight away, without a download.
        final PlaceCategoryRating ratingValue = PlaceCategoryRating.chooseCompatibleCategory(selectedCategories, place.getCategories());
        final CustomMarker marker = new CustomMarker(ctx, place, selectedCategories, place.getIdentifier(), expand);
        AQuery markerIconLoader = new AQuery(ctx);
        if (ratingValue != null) {
            String markerIconUrl = PlaceCategoryDefinition.getSmallIconUriForCategory(ctx, ratingValue).trim();

            AjaxCallback<Bitmap> callback = new AjaxCallback<Bitmap>() {
                @Override
                public void callback(String url, Bitmap object, AjaxStatus status) {
                    super.callback(url, object, status);
                    if (object != null) {
                        // The anchor's x is 0.3 for a normal pin and 0.42 for an expanded one, and
                        // y = 1 puts the bottom edge on the point.
                        Marker m = mGoogleMap.addMarker(marker.getMarker(object).anchor(!expand ? 0.3f : 0.42f, 1));
                        if (expand) {
                            m.showInfoWindow();
                        }
                        placeMarkers.put(place.getIdentifier(), m);
                    } else {
                        // If the icon download returns no bitmap, the loading drawable is used, so
                        // the place still gets a marker.
                        Marker m = mGoogleMap.addMarker(marker.getMarker(ContextCompat.getDrawable(ctx, R.drawable.loading)).anchor(!expand ? 0.3f : 0.42f, 1));
                        if (expand) {
                            m.showInfoWindow();
                        }
                        placeMarkers.put(place.getIdentifier(), m);
                    }
                }
            };

            markerIconLoader.ajax(markerIconUrl, Bitmap.class, 0, callback);

        } else {
            Marker m = mGoogleMap.addMarker(marker.getMarker(ContextCompat.getDrawable(ctx, R.drawable.loading)).anchor(expand ? 0.42f : 0.3f, 1));
            if (expand) {
                m.showInfoWindow();
            }
            placeMarkers.put(place.getIdentifier(), m);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop arriving once the fragment is
        // destroyed.
        mEventBus.unregister(this);
    }

    public void setSensorLocationAndLoad() {
        // getCurrentLocation must return a location here. It is dereferenced before the null check
        // in animateCameraToPosition.
        Location loc = mLocationHelper.getCurrentLocation();

        lastLatLon = new LatLng(loc.getLatitude(), loc.getLongitude());
        mLocationHelper.setUserLocation(loc);
        // The animation fires camera changes, and those decide whether places are loaded.
        animateCameraToPosition(loc);
    }

    private void animateCameraToPosition(Location loc) {
        if (mGoogleMap != null && loc != null) {
            CameraUpdate cameraUpd = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), INITIAL_ZOOM_LEVEL);
            // animateCamera moves the camera gradually, so the camera change listener sees the new
            // center when the move ends.
            mGoogleMap.animateCamera(cameraUpd);
        }
    }

    private void setFoundLocationAndLoad() {
        Location loc = mLocationHelper.getSearchLocation();
        // Without a stored search location, nothing happens.
        if( loc != null ) {
            animateCameraToPosition(loc);

            Bundle args = new Bundle();
            args.putBoolean("adjustZoom", true);
            // The zoom and center are set before the loader starts, so onCreateLoader builds the
            // radius from the city zoom at the found location.
            newZoomLevel = DEFAULT_CITY_ZOOM;
            lastLatLon = new LatLng(loc.getLatitude(), loc.getLongitude());
            // The bundle has no fromResume or append, so this is a fresh load that replaces the
            // list.
            getLoaderManager().restartLoader(LOADER_ID_LOAD_PLACES, args, mPlacesLoaderCallback);
        }
    }

    @Override
    public void setProgressIndication(boolean visible) {
        if(visible) {
            mProgressBanner.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the banner's layout space, while onLoadFinished uses GONE.
            mProgressBanner.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isLoaderBusy() {
        return loaderIsBusy;
    }

    public void setLoaderIsBusy(boolean loaderIsBusy) {
        this.loaderIsBusy = loaderIsBusy;
    }

    /**
     * Builds each PlacesLoader from the current center, radius and categories, then merges its
     * result into the shared place state. It can also start the next enlarged append itself.
     */
    class PlacesLoaderCallback implements LoaderManager.LoaderCallbacks<PlacesListBundle> {
        private boolean isForceLoad = false;
        private Bundle args;

        private boolean isFromResume = false;

        @Override
        public Loader<PlacesListBundle> onCreateLoader(int id, Bundle bundle) {
            // The arguments are kept so onLoadFinished can see whether this load was an append.
            this.args = bundle;
            LogWrapper.d("lifecycle", TAG + ".onCreateLoader");
            // This radius is the default, and a "radius" entry in the bundle replaces it, which is
            // how appends double it.
            radius = calculateMapViewWidthInKiloMeters(mapViewWidth, newZoomLevel);

            LogWrapper.d("motion", String.format("Loading places: Center: %s; radius=%.2f km;\ncategories=%s",lastLatLon, radius, selectedCategories));

            int from = 0;
            int count = DEFAULT_LOAD_PLACES_COUNT;
            isForceLoad = false;
            if (bundle != null) {
                from = bundle.getInt("from", DEFAULT_LOAD_PLACES_FROM);
                count = bundle.getInt("count", DEFAULT_LOAD_PLACES_COUNT);
                isForceLoad = bundle.getBoolean("forceLoad", false);
                isFromResume = bundle.getBoolean("fromResume", false);
                radius = bundle.getDouble("radius", radius);
            }


            try {
                mProgressBanner.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Together with the busy flag, this marks a load as running until onLoadFinished or
            // onLoaderReset posts its finish event.
            mEventBus.post(new Event.StartLoadingData());

            setLoaderIsBusy(true);

            // The loader is wrapped by the progress helper, and onLoadFinished ends that progress
            // with stopProgress.
            return progressHelper.startProgress(new PlacesLoader(getActivity(),
                    lastLatLon.latitude, lastLatLon.longitude, radius,from, count, selectedCategories));

        }

        @Override
        public void onLoadFinished(Loader<PlacesListBundle> loader, PlacesListBundle data) {
            LogWrapper.d("lifecycle", TAG + ".onLoadFinished");
            progressHelper.stopProgress(loader);
            // The finished loader is destroyed so the next restartLoader on this id creates a new
            // one.
            getLoaderManager().destroyLoader(loader.getId());

            boolean isAppending = false;
            if( null != args )
            {
                isAppending = args.getBoolean("append", false);
            }

            // A failed response, or an empty one to an appending or resume load, leaves the current
            // places, markers and bounding box untouched; an empty fresh load clears them.
            if (data != null && data.listResponse != null && data.listResponse.getObjects() != null && (!data.listResponse.getObjects().isEmpty() || (!isAppending && !isFromResume))) {
                isForceLoad = false;

                // A fresh load empties the list, the index, the marker table and every marker on
                // the map. It also tells the list adapter to restart its paging.
                if (!isAppending && !isFromResume) {
                    mEventBus.post(new Event.RestartAppendingEndlessAdapter());
                    places.clear();
                    placesMap.clear();
                    placeMarkers.clear();
                    if (mGoogleMap != null) {
                        mGoogleMap.clear();
                    }
                    currentExpandedMarker = null;
                }
                else if (isFromResume) {
                    currentExpandedMarker = null;
                }

                // Merge places (fill map etc)
                List<Place> resumePlaces = new ArrayList<Place>();
                List<Place> bundledPlaces = new ArrayList<Place>();
                bundledPlaces.addAll(data.listResponse.getObjects());
                // Remove duplicates
                HashSet<Place> uniqueBundledPlaces = new HashSet<Place>();
                uniqueBundledPlaces.addAll(bundledPlaces);
                bundledPlaces.clear();
                bundledPlaces.addAll(uniqueBundledPlaces);
                for (Place place : bundledPlaces) {
                    // placesMap keeps the first instance it holds for an identifier, so a later
                    // copy of the same place does not replace it.
                    if (placesMap.get(place.getIdentifier()) == null) {
                        placesMap.put(place.getIdentifier(), place);
                    }
                    if(isFromResume) {
                        // In a resume merge, only places missing from the list are added. Any old
                        // marker of such a place is removed first so the place is drawn once.
                        if (!places.contains(place)) {
                            if (placeMarkers != null && placeMarkers.get(place.getIdentifier()) != null) {
                                placeMarkers.get(place.getIdentifier()).remove();
                                placeMarkers.remove(place.getIdentifier());
                            }
                            places.add(place);
                            resumePlaces.add(place);
                        }
                    }
                }

                if (mGoogleMap != null) {
                    if (!isFromResume) {
                        // Non-resume loads pass every received place. addMarkerToMap skips
                        // identifiers that already have a marker, so appends only draw new pins.
                        addMarkerToMap(bundledPlaces);
                    }
                    else {
                        addMarkerToMap(resumePlaces);
                    }
                }


                if (!isFromResume) {
                    places.addAll(bundledPlaces);
                }

                // Appending can bring places already in the list, so the whole list is
                // deduplicated again before it is sorted.
                HashSet<Place> uniquePlaces = new HashSet<Place>();
                uniquePlaces.addAll(places);
                places.clear();
                places.addAll(uniquePlaces);


                Location loc = mLocationHelper.getCurrentLocation();

                for (Place place : places) {
                    // Distances are taken from the current sensor location, not from the loaded
                    // center.
                    place.calculateDistanceFromLocation(loc);
                }

                Collections.sort(places, new Comparator<Place>() {
                    @Override
                    public int compare(Place p1, Place p2) {
                        // Sorting is by distance from the current location.
                        return Double.compare(p1.getDistance(), p2.getDistance());
                    }
                });


                // Appending loads cover a wider radius but keep the box of the original load as
                // the reload reference; an empty answer has no box to keep.
                if (!isAppending && !data.boundingBox.isEmpty) {
                    boundingBox = data.boundingBox;
                }

                LogWrapper.d("PlacesLoader", "places.size() = " + places.size() + "; total = " + data.listResponse.getTotal());
                mEventBus.post(new Event.UpdatedPlaceList(places, data.listResponse.getTotal(), selectedCategories));
            }

            LogWrapper.d(TAG, "PlacesLoader finished: total = " + places.size());
            setLoaderIsBusy(false);
            mProgressBanner.setVisibility(View.GONE);
            mEventBus.post(new Event.FinishLoadingData());

            // Too few places found: load more with a doubled radius (at most 3 tries unless forced)
            if ((places.size() < 49 && data != null && data.listResponse != null && data.listResponse.getTotal() > 50 && tryCounter < 3) || isForceLoad) {
                LogWrapper.i(TAG, "increase radius and reload place list");

                tryCounter++;

                Bundle args = new Bundle();
                args.putInt("from", places.size());
                args.putDouble("radius", radius * 2);
                args.putBoolean("append", true);
                // The enlarged append itself is not forced, so an area without more places ends
                // the paging after one wider try.
                args.putBoolean("forceLoad", false);
                args.putInt("count", places.size() + 10);

                getLoaderManager().restartLoader(LOADER_ID_LOAD_PLACES, args, mPlacesLoaderCallback);
            }
            else {
                tryCounter = 0;
            }

            // The tiny latitude shift triggers a camera change, and with it the reload check,
            // after the return from the details page.
            if (isFromDetail) {
                isFromDetail = false;
                // mGoogleMap must be set here, because it is dereferenced without a check.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mGoogleMap.getCameraPosition().target.latitude + 0.00001, mGoogleMap.getCameraPosition().target.longitude), mGoogleMap.getCameraPosition().zoom));
            }
        }

        @Override
        public void onLoaderReset(Loader<PlacesListBundle> loader) {
            LogWrapper.d("lifecycle", TAG + ".onLoaderReset");
            // Posts the finish event and ends the progress for a discarded load, since
            // onLoadFinished will not run for it.
            mEventBus.post(new Event.FinishLoadingData());
            progressHelper.stopProgress(loader);

        }
    }

    private final class MapMenuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_map_switch: {
                    //switch map view mode
                    isCurrentMapViewModeMap = !isCurrentMapViewModeMap;
                    if(isCurrentMapViewModeMap) {
                        setViewMode(MAP_VIEW_MODE_MAP);

                        BPAnalyticsConstants.GAT_MAP_VIEW_MODE.trackEvent("Map");
                        btnMapView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.btn_mapmenu_mapview));

                    }
                    else {
                        setViewMode(MAP_VIEW_MODE_SATTELITE);

                        BPAnalyticsConstants.GAT_MAP_VIEW_MODE.trackEvent("Satellite");
                        btnMapView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.btn_mapmenu_satelliteview));

                    }
                    break;
                }
                case R.id.btn_mapmenu_list: {
                    setViewMode(MAP_VIEW_MODE_LIST);
                    BPAnalyticsConstants.GAT_MAP_VIEW_MODE.trackEvent("Table");
                    break;
                }
                case R.id.btn_mapmenu_addplace:{
                    // Switches to the plain map before announcing the add-place request on the
                    // event bus.
                    setViewMode(MAP_VIEW_MODE_MAP);
                    mEventBus.post(new Event.OnAddPlaceClick());
                    break;
                }
                case R.id.btn_search:{
                    // The search result returns to onActivityResult under
                    // MainActivity.REQUEST_SEARCH_LOCATION.
                    MainActivity.searchLocation(MapFragment.this, lastLatLon, radius);
                    break;
                }

                case R.id.btn_position:{
                    onLocateMeButtonClicked();
                    break;
                }
            }
        }
    }

    /**
     * The event is delivered on the main thread, where the loader manager must be used. It appends the next page of
     * DEFAULT_LOAD_PLACES_COUNT places. forceLoad makes the finish handler run one more enlarged
     * append.
     */
    public void onEventMainThread(Event.LoadNextPlacesPeriod event) {
        Bundle args = new Bundle();
        // The offset is the current list size, so the next page starts after the places already
        // held.
        args.putInt("from", places.size());
        args.putInt("count", DEFAULT_LOAD_PLACES_COUNT);
        args.putBoolean("append", true);
        args.putBoolean("forceLoad", true);

        getLoaderManager().restartLoader(LOADER_ID_LOAD_PLACES, args, mPlacesLoaderCallback);
    }

    public void onEventMainThread(Event.DeleteExistingPin event) {
        // Removes the place from the list and the index when an identifier is given.
        if( event.id != null ) {
            if (placesMap.get(event.id) != null) {
                places.remove(placesMap.get(event.id));
            }
            placesMap.remove(event.id);
        }
        // The marker removed is the expanded one, not one looked up from event.id. Expansion
        // tracking is then cleared.
        if (placeMarkers != null && currentExpandedMarker != null) {
            if (placeMarkers.get(currentExpandedMarker) != null) {
                placeMarkers.get(currentExpandedMarker).remove();
            }
            placeMarkers.remove(currentExpandedMarker);
        }
        currentExpandedMarker = null;
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Delivered on a background thread, so the work is posted to the UI thread. If the map is
     * ready it is set up again, which moves the camera to the new sensor location. Otherwise the
     * map is requested.
     */
    public void onEventBackgroundThread(Event.GPSLocationChanged data) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mGoogleMap) {
                        setUpMap();
                    } else {
                        initMap();
                    }
                }
            });
        }
    }
}

/*
 * Lets the user choose a search location in a pane. The upper list starts with saved location
 * history under a header that names the current sensor position. Submitted text starts an address
 * autocomplete and, once that finishes, a paged places search near the host's coordinates. All
 * work runs through LoaderManager callbacks keyed by fixed ids. They share mSearchText, the two
 * backing lists and the show-more footer. A confirmed choice writes a Location into the shared
 * LocationHolder and closes with RESULT_OK; the close button closes with RESULT_CANCELED.
 */
package de.tallevik.babyplaces.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.places.model.AddressLookupResponse;
import com.google.places.model.AutocompleteSearchResponse;
import com.google.places.model.PlaceDetails;
import com.google.places.model.PlaceDetailsResponse;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.GooglePlacesAddressLookupLoader;
import de.tallevik.babyplaces.async.GooglePlacesAutocompleteSearchLoader;
import de.tallevik.babyplaces.async.GooglePlacesDetailsLoader;
import de.tallevik.babyplaces.async.LocationHistoryLoader;
import de.tallevik.babyplaces.async.LocationHistorySaver;
import de.tallevik.babyplaces.async.PlacesLoader;
import de.tallevik.babyplaces.location.ILocationInterested;
import de.tallevik.babyplaces.location.LocationHolder;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.meta.PlacesListBundle;
import de.tallevik.babyplaces.utils.DoubleListViewUtils;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;
import de.tallevik.babyplaces.widgets.font.ButtonLato;
import de.tallevik.babyplaces.widgets.interfaces.ISearchAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passed as this to ProgressIndicationHelper, so setProgressIndication below is the hook that
 * shows or hides the top progress bar for loaders started through that helper.
 */
public class SearchLocationFragment extends DialogFragment implements ILocationInterested, ProgressIndicationHelper.IHasProgressIndicator {
    /**
     * Ids for restartLoader. Restarting an id drops the loader under it, so a new search replaces
     * a running one under the same id. LOAD_SEARCH_API_REQUEST serves both the first page and each
     * show-more page.
     */
    private static final int LOAD_SEARCH_HISTORY_REQUEST = 0;
    private static final int LOAD_SEARCH_URL_REQUEST = 1;
    private static final int LOAD_PLACE_DETAILS_REQUEST = 2;
    private static final int LOAD_SAVE_HISTORY_REQUEST = 3;
    private static final int LOAD_CURRENT_LOCATION_NAME_REQUEST = 4;
    private static final int LOAD_SEARCH_API_REQUEST = 5;

    ProgressBar progress;
    /**
     * Backs the upper list and holds mixed types. It has PlaceDetails from history until a search
     * finishes, then up to three autocomplete predictions.
     */
    private ArrayList<Object> mGooglePlaces = new ArrayList<>();
    /**
     * Backs the lower list with Place objects collected across pages. It is cleared only when an
     * autocomplete result arrives, so show-more pages append to it.
     */
    private ArrayList<Object> mBabyPlaces = new ArrayList<>();
    private BaseAdapter locationAdapter;
    private LocationHistoryAdapter babyPlacesAdapter;

    EditText searchTerms;
    private ListView placesListView;
    private ListView babyPlacesListView;
    private ISearchAdapter mSearchAdapter;
    /**
     * Set when a search is submitted and read by both the autocomplete and the places loader when
     * they are created, so it must be set before their restartLoader calls.
     */
    private String mSearchText = "";
    private LocationHolder mLocationHelper;
    /**
     * Show-more footer of the lower list. Null means none was built for the current search; the
     * search action resets it to null after removing it.
     */
    private ViewGroup btnShowMoreBaby;
    private ProgressBar btnProgress;
    private CurrentLocationCell currentLocation;
    View clearSearch;
    View close;
    private ProgressIndicationHelper progressHelper;

    /**
     * The location holder comes from the application singleton. It is used from the first
     * lifecycle callback on and receives the chosen location.
     */
    public SearchLocationFragment() {
        mLocationHelper = BabyPlacesApplication.getInstance().getLocationHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement ISearchAdapter or this cast throws ClassCastException.
        // Its coordinates and radius feed the places search.
        mSearchAdapter = (ISearchAdapter) getActivity();

        progressHelper = new ProgressIndicationHelper(getActivity(), this);

        // Views are looked up only here, so every field below stays null until onActivityCreated
        // has run.
        btnProgress = getView().findViewById(R.id.loading_progress);
        progress = getView().findViewById(R.id.progress);

        placesListView = getView().findViewById(R.id.places_list);
        babyPlacesListView= getView().findViewById(R.id.babyplaces_list);
        clearSearch = getView().findViewById(R.id.clear_search);
        // Clearing the text does not start a search or empty the lists; earlier results stay
        // visible.
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTerms.setText("");
                clearSearch.setVisibility(View.INVISIBLE);
            }
        });
        close = getView().findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.closeSearchLocationPane(SearchLocationFragment.this, Activity.RESULT_CANCELED);
            }
        });

        // Assigned here, before any click can reach the clear listener above that uses it.
        searchTerms = getView().findViewById(R.id.search_terms);
        searchTerms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearSearch.setVisibility(s.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        });
        searchTerms.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the Enter-key test applies only to IME_NULL.
                // event.getKeyCode() is never reached for the search action, whose event may be
                // null.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    mSearchText = v.getEditableText().toString();
                    // Empty text returns false so the editor keeps its default handling and
                    // nothing is loaded. Every other action is consumed by the return true below.
                    if (TextUtils.isEmpty(mSearchText))
                        return false;
                    // The old footer is detached and forgotten so the next places result builds a
                    // fresh one. The lower list stays hidden until results decide its visibility.
                    babyPlacesListView.removeFooterView(btnShowMoreBaby);
                    btnShowMoreBaby = null;
                    babyPlacesListView.setVisibility(View.INVISIBLE);
                    babyPlacesListView.invalidate();
                    hideKeyboard(searchTerms);
                    // Starts the chain: autocomplete first, then its finish handler starts the
                    // places search.
                    getLoaderManager().restartLoader(LOAD_SEARCH_URL_REQUEST, null, new SearchLocationLoaderCallbacks());
                }
                return true;
            }
        });

        // Read once; the header keeps this snapshot because nothing here calls setLocation on it
        // later.
        Location sensorLocation = mLocationHelper.getSensorLocation();

        currentLocation = new CurrentLocationCell(getActivity(), sensorLocation);
        setupCurrentLocationHeaderListener(currentLocation);
        // The header takes list position 0. Its own click listener handles taps on it, and
        // getItemAtPosition in the item listener accounts for the shift.
        placesListView.addHeaderView(currentLocation);
        placesListView.setOnItemClickListener(new OnLocationItemClickListener());

        // The adapter holds the same list object, so later clear/addAll on mGooglePlaces plus
        // notifyDataSetChanged refresh the list without a new adapter.
        locationAdapter = new LocationHistoryAdapter(mGooglePlaces);
        placesListView.setAdapter(locationAdapter);

        LocationLabelCell babyPlacesHeader = new LocationLabelCell(getActivity());

        babyPlacesHeader.setLabel(getString(R.string.babyplaces));
        babyPlacesListView.addHeaderView(babyPlacesHeader);
        babyPlacesListView.setOnItemClickListener(new OnLocationItemClickListener());

        babyPlacesAdapter = new LocationHistoryAdapter(mBabyPlaces);
        babyPlacesListView.setAdapter(babyPlacesAdapter);
        // Hidden until a places result holds at least one place.
        babyPlacesListView.setVisibility(View.INVISIBLE);
        // Fills the upper list with saved history before any search.
        getLoaderManager().restartLoader(LOAD_SEARCH_HISTORY_REQUEST, null, new LocationHistoryLoaderCallbacks());

        getLoaderManager().restartLoader(LOAD_CURRENT_LOCATION_NAME_REQUEST, null, new LoaderManager.LoaderCallbacks<AddressLookupResponse>() {
            @Override
            public Loader<AddressLookupResponse> onCreateLoader(int id, Bundle args) {
                Location currentLocation = mLocationHelper.getSensorLocation();

                // Without a sensor fix, a Location with provider "emulator" is used. Its latitude
                // and longitude default to 0.0, so the lookup asks about 0,0.
                if (currentLocation == null) {
                    currentLocation = new Location("emulator");
                }

                return progressHelper.startProgress(new GooglePlacesAddressLookupLoader(getActivity(), currentLocation.getLatitude(), currentLocation.getLongitude()));
            }

            @Override
            public void onLoadFinished(Loader<AddressLookupResponse> loader, AddressLookupResponse data) {
                progressHelper.stopProgress(loader);

                if (data != null) {
                    List<PlaceDetails> result = data.getResults();

                    // Only the first lookup result names the header. With no results the header
                    // keeps its default title.
                    if (result != null && result.size() > 0) {
                        currentLocation.setLabel(result.get(0).getFormattedAddress());

                        placesListView.invalidate();
                        DoubleListViewUtils.setListViewHeightBasedOnChildren(placesListView);
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<AddressLookupResponse> loader) {

            }
        });

    }

    /**
     * Uses the given view's window token, so the view must be attached when this is called.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates run only while the fragment is resumed.
        mLocationHelper.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates restart only with fine location permission. Otherwise the holder is not started
        // and the sensor location is whatever it already had.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationHelper.start();
        }
    }

    private void setupCurrentLocationHeaderListener(final CurrentLocationCell header) {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the snapshot captured when the header was built, not a fresh reading.
                navigateToAndReturn(header.getLocation());
            }
        });
    }

    /**
     * The holder is updated before the pane closes, so code reacting to the close can already read
     * the new search location.
     */
    private void navigateToAndReturn(Location location) {
        this.mLocationHelper.setSearchLocation(location);
        MainActivity.closeSearchLocationPane(SearchLocationFragment.this, Activity.RESULT_OK);
    }

    /**
     * Converts details into a Location whose provider string records precision. Any address
     * component typed "route" gives "route", otherwise "city". For example, components typed
     * street_number and route give "route", while only locality and country give "city".
     */
    private void navigateToAndReturn(PlaceDetails locationData) {
        PlaceDetails.Geometry.Location myLocation = locationData.getGeometry().getLocation();
        boolean hasStreet = false;

        // Null component lists, components and type lists are skipped, so missing data yields
        // "city" rather than an exception.
        if(locationData.getAddressComponents() != null)
            for(PlaceDetails.AddressComponent component: locationData.getAddressComponents()) {
                if(component != null && component.getTypes() != null)
                    for(String type: component.getTypes()) {
                        if("route".equals(type))
                            hasStreet = true;
                    }
            }

        Location location = new Location(hasStreet ? "route" : "city");

        location.setLatitude(myLocation.getLat());
        location.setLongitude(myLocation.getLng());

        navigateToAndReturn(location);
    }

    @Override
    public void setProgressIndication(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout, so the layout does not shift when
        // progress toggles.
        if (visible)
            progress.setVisibility(View.VISIBLE);
        else
            progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Row view that inflates cell_location into itself. Every constructor runs init so icon,
     * title, labelView and main are set before setData or a subclass uses them.
     */
    class LocationCell extends LinearLayout {
        ImageView icon;
        TextView title;
        protected TextView labelView;
        String text;
        int iconRes;
        protected ViewGroup main;

        public LocationCell(Context context, String text, int iconRes) {
            super(context);
            // init must come before setData, which writes to icon and title.
            init();

            setData(text, iconRes);
        }

        public LocationCell(Context context) {
            super(context);
            init();
        }

        public LocationCell(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        public LocationCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            LayoutInflater.from(getContext())
                    .inflate(R.layout.cell_location, this, true);

            icon = findViewById(R.id.icon);
            title = findViewById(R.id.title);
            labelView = findViewById(R.id.label);
            main = findViewById(R.id.main_container);
        }

        public void setData(String text, int iconRes) {
            this.text = text;
            icon.setImageResource(iconRes);
            title.setText(text);
        }
    }

    /**
     * Header of the upper list. Its title starts as the current-location text and becomes the
     * looked-up address through setLabel.
     */
    class CurrentLocationCell extends LocationCell {
        private Location location;
        private String label;

        public CurrentLocationCell(Context context, Location location) {
            super(context, getString(R.string.search_at_current_location), R.drawable.location);

            this.location = location;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;

        }

        public String getLabel() {
            return label;
        }

        /**
         * The address replaces the title, and the extra label view is revealed with the locations
         * heading above the list entries.
         */
        public void setLabel(String label) {
            this.label = label;
            this.title.setText(label);
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(getString(R.string.locations));
        }
    }

    /**
     * Header of the lower list that shows only a caption. setLabel hides the icon-and-title
     * container, so the default text and icon 0 never show.
     */
    class LocationLabelCell extends LocationCell {
        public LocationLabelCell(Context context) {
            super(context, getString(R.string.search_at_current_location), 0);
        }

        public void setLabel(String label) {
            main.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(label);
        }
    }

    /**
     * Shared by both lists; it renders whatever the backing list holds. The row text and icon
     * depend on the item type, so one adapter serves history, predictions and places.
     */
    class LocationHistoryAdapter extends BaseAdapter {
        private final List<Object> placesList;
        private final boolean isHistory = true;

        public LocationHistoryAdapter(ArrayList<Object> data) {
            placesList = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem is never asked for a position.
            return placesList != null ? placesList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return placesList != null ? placesList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused only if they are LocationCell instances; anything else is
            // replaced with a new cell.
            if (!(convertView instanceof LocationCell))
                convertView = new LocationCell(getActivity());

            // PlaceDetails rows show the formatted address with the clock icon, predictions their
            // description, and places their name. An item of any other type leaves the recycled
            // row's previous content.
            Object item = getItem(position);

            if (item instanceof PlaceDetails)
                ((LocationCell) convertView).setData(((PlaceDetails)getItem(position)).getFormattedAddress(), R.drawable.clock);
            else if (item instanceof AutocompleteSearchResponse.Prediction)
                ((LocationCell) convertView).setData(((AutocompleteSearchResponse.Prediction)getItem(position)).getDescription(), R.drawable.adress);
            else if (item instanceof Place)
                ((LocationCell) convertView).setData(((Place)getItem(position)).getName(), R.drawable.place);

            return convertView;
        }
    }

    /**
     * Loads saved history into the upper list when the pane opens.
     */
    private final class LocationHistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Map<String, PlaceDetails>> {
        @Override
        public Loader<Map<String, PlaceDetails>> onCreateLoader(int id, Bundle args) {
            return progressHelper.startProgress(new LocationHistoryLoader(getActivity()));
        }

        @Override
        public void onLoadFinished(Loader<Map<String, PlaceDetails>> loader, Map<String, PlaceDetails> data) {
            // Replaces rather than appends. The row order follows the map's values() iteration
            // order.
            mGooglePlaces.clear();
            mGooglePlaces.addAll(data.values());

            locationAdapter.notifyDataSetChanged();

            progressHelper.stopProgress(loader);

            // Run after the data change so the height reflects the new row count.
            DoubleListViewUtils.setListViewHeightBasedOnChildren(placesListView);
        }

        @Override
        public void onLoaderReset(Loader<Map<String, PlaceDetails>> loader) {

        }
    }

    /**
     * Handles the autocomplete result. It resets both lists, keeps up to three predictions, then
     * always starts the first places page.
     */
    private final class SearchLocationLoaderCallbacks implements LoaderManager.LoaderCallbacks<AutocompleteSearchResponse> {
        @Override
        public Loader<AutocompleteSearchResponse> onCreateLoader(int id, Bundle args) {
            return progressHelper.startProgress(new GooglePlacesAutocompleteSearchLoader(getActivity(), mSearchText));
        }

        @Override
        public void onLoadFinished(Loader<AutocompleteSearchResponse> loader, AutocompleteSearchResponse data) {
            // Both lists are emptied before the null check, so a failed lookup still clears
            // earlier results, including history.
            progressHelper.stopProgress(loader);

            mBabyPlaces.clear();
            mGooglePlaces.clear();
            locationAdapter.notifyDataSetChanged();
            babyPlacesAdapter.notifyDataSetChanged();

            if (data != null && data.getPredictions() != null && !data.getPredictions().isEmpty()) {
                // take at most the first three predictions
                for (int i = 0; i < 3; i++) {
                    // With fewer than three predictions, get(i) throws IndexOutOfBoundsException
                    // for the missing indexes. The exception is caught and printed, and the loop
                    // goes on. For example, with two predictions, i=2 throws and two rows remain.
                    try {
                        AutocompleteSearchResponse.Prediction item = data.getPredictions().get(i);

                        mGooglePlaces.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs even when there were no predictions. It passes null args, which the places
            // callbacks read as offset 0.
            SearchLocationFragment.this.getLoaderManager().restartLoader(LOAD_SEARCH_API_REQUEST, null, new SearchAPILoaderCallbacks());
        }

        @Override
        public void onLoaderReset(Loader<AutocompleteSearchResponse> loader) {

        }
    }

    /**
     * Loads one page of places for mSearchText near the host's position. Each result appends to
     * mBabyPlaces and decides whether the show-more footer stays.
     */
    private final class SearchAPILoaderCallbacks implements LoaderManager.LoaderCallbacks<PlacesListBundle> {
        @Override
        public Loader<PlacesListBundle> onCreateLoader(int id, Bundle args) {
            // Offset into the results: 0 for a new search, mBabyPlaces.size() from the show-more
            // button. Each page asks for 5 places, and a radius of 0 from the host falls back to
            // 50.
            int from = args != null ? args.getInt("from", 0) : 0;

            // The footer exists only after a result with more places than were loaded. In that case
            // the button is swapped for the spinner while the page loads.
            if (btnShowMoreBaby != null) {
                btnShowMoreBaby.setVisibility(View.INVISIBLE);
                btnProgress.setVisibility(View.VISIBLE);
            }

            // the search adapter keeps coordinates in microdegrees
            return new PlacesLoader(SearchLocationFragment.this.getActivity(),
                    mSearchAdapter.getLatitude() / 1E6,
                    mSearchAdapter.getLongitude() / 1E6,
                    mSearchAdapter.getRadius() == 0 ? 50 : mSearchAdapter.getRadius(),
                    from,
                    5,
                    mSearchText);
        }

        @Override
        public void onLoadFinished(Loader<PlacesListBundle> loader, PlacesListBundle data) {

            // Appends, since paging relies on earlier pages staying; a new search clears the list
            // in the autocomplete handler first.
            if (data != null && data.listResponse != null
                && data.listResponse.getObjects() != null) {
                mBabyPlaces.addAll(data.listResponse.getObjects());
            }

            // The list becomes visible as soon as any page has produced a place.
            babyPlacesListView.setVisibility(mBabyPlaces.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            babyPlacesAdapter.notifyDataSetChanged();
            progressHelper.stopProgress(loader);

            // The footer is offered while the total exceeds the places loaded so far, e.g. a total
            // of 12 keeps it after offsets 0 and 5 and drops it after offset 10.
            if (data != null && data.listResponse != null && data.listResponse.getTotal() > mBabyPlaces.size()) {
                // Built once per search and reused for later pages; only its visibility changes.
                if (btnShowMoreBaby == null) {
                    btnShowMoreBaby = (ViewGroup) View.inflate(getContext(), R.layout.btn_show_more_places, null);
                    ButtonLato button = btnShowMoreBaby.findViewById(R.id.show_more_places);

                    button.setText(getString(R.string.show_more_baby_places));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            btnProgress.setVisibility(View.VISIBLE);
                            // The next offset is the count already held. For example, after one
                            // page of 5, the next request starts at 5.
                            bundle.putInt("from", mBabyPlaces.size());
                            // Reuses the same loader id, so a second tap while a page is loading
                            // replaces that request.
                            getLoaderManager().restartLoader(LOAD_SEARCH_API_REQUEST, bundle, new SearchAPILoaderCallbacks());
                        }
                    });
                    babyPlacesListView.addFooterView(btnShowMoreBaby);

                }
                btnShowMoreBaby.setVisibility(View.VISIBLE);
            } else {
                // Taken when there is no result or every place of the total is loaded.
                babyPlacesListView.removeFooterView(btnShowMoreBaby);
            }

            DoubleListViewUtils.setListViewHeightBasedOnChildren(placesListView);
            DoubleListViewUtils.setListViewHeightBasedOnChildren(babyPlacesListView);
            // The footer spinner is hidden after every result, whether or not more pages remain.
            btnProgress.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<PlacesListBundle> loader) {

        }
    }

    /**
     * Used by both lists. It dispatches on the item's type, so predictions, history entries and
     * places each lead to a different action.
     */
    private final class OnLocationItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Goes through the parent so header rows are accounted for; a header position yields
            // no matching type and does nothing.
            Object item = parent.getItemAtPosition(position);



            // A prediction has no coordinates, so its details are fetched first and the pane
            // closes only when they arrive.
            if (item instanceof AutocompleteSearchResponse.Prediction) {
                AutocompleteSearchResponse.Prediction newLocation = (AutocompleteSearchResponse.Prediction) item;

                if (item != null)
                    getLoaderManager().restartLoader(LOAD_PLACE_DETAILS_REQUEST, null, new GooglePlaceDetailsLoaderCallbacks(newLocation));
            }
            else if (item instanceof PlaceDetails) {
                navigateToAndReturn((PlaceDetails) item);
            }
            else if (item instanceof Place) {
                // A place opens its own details view instead of returning a location, so the pane
                // does not close with a result here.
                Place place = (Place) item;

                List<PlaceCategoryDefinition> categories = new ArrayList<>();
                categories.add(new PlaceCategoryDefinition(String.valueOf(1), "", null));
                MainActivity.showPlaceDetails(SearchLocationFragment.this, place, categories);
                // Posted after showing details, with the place's identifier, on the application
                // event bus.
                BabyPlacesApplication.getInstance().getEventBus().post(new Event.DeleteExistingPin(place.getIdentifier()));
            }
        }
    }

    /**
     * Keeps the chosen prediction so the details loader can use its reference. A result is saved
     * to history and then returned as the search location.
     */
    private final class GooglePlaceDetailsLoaderCallbacks implements LoaderManager.LoaderCallbacks<PlaceDetailsResponse> {
        private final AutocompleteSearchResponse.Prediction item;

        private GooglePlaceDetailsLoaderCallbacks(AutocompleteSearchResponse.Prediction item) {
            this.item = item;
        }

        @Override
        public Loader<PlaceDetailsResponse> onCreateLoader(int id, Bundle args) {
            return progressHelper.startProgress(new GooglePlacesDetailsLoader(getActivity(), item.getReference()));
        }

        @Override
        public void onLoadFinished(Loader<PlaceDetailsResponse> loader, final PlaceDetailsResponse data) {
            if (data != null && data.getResult() != null) {
                final PlaceDetails placeDetails = data.getResult();

                if (placeDetails != null) {
                    // The saver's callbacks ignore its Boolean result. It is started before
                    // navigateToAndReturn closes the pane.
                    getLoaderManager().restartLoader(LOAD_SAVE_HISTORY_REQUEST, null, new LoaderManager.LoaderCallbacks<Boolean>() {
                        @Override
                        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                            return new LocationHistorySaver(getActivity(), placeDetails);
                        }

                        @Override
                        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {

                        }

                        @Override
                        public void onLoaderReset(Loader<Boolean> loader) {

                        }
                    });

                    navigateToAndReturn(placeDetails);
                }
            }

            // Runs on every outcome. With no details the pane stays open and nothing is saved.
            progressHelper.stopProgress(loader);
        }

        @Override
        public void onLoaderReset(Loader<PlaceDetailsResponse> loader) {

        }
    }
}

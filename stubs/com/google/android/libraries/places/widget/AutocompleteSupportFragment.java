// Stand-in for the Places SDK AutocompleteSupportFragment: a search field with a list of
// predictions under it, built in code. Typing asks the web-service autocomplete endpoint (through
// WSGooglePlaces.fetch, with the key from Places.initialize and the current bias rectangle); a pick
// asks the details endpoint for that place_id and hands the listener a Place. Requests run off the
// main thread; the listener is called on the main thread.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.places.model.AutocompleteSearchResponse;
import com.google.places.model.PlaceDetails;
import com.google.places.model.PlaceDetailsResponse;
import com.google.places.webservice.WSGooglePlaces;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AutocompleteSupportFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private List<Place.Field> placeFields = new ArrayList<>();
    private LocationBias locationBias;
    private PlaceSelectionListener listener;

    private EditText searchField;
    private ArrayAdapter<String> predictionsAdapter;
    private final List<AutocompleteSearchResponse.Prediction> predictions = new ArrayList<>();
    /** Raised by every search and pick, so an answer to an older text is dropped. */
    private int searchCount;

    public AutocompleteSupportFragment() {
    }

    /** The predictions are always shown in place, under the search field, whatever the mode. */
    public AutocompleteSupportFragment setActivityMode(AutocompleteActivityMode activityMode) {
        return this;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
        return this;
    }

    public AutocompleteSupportFragment setLocationBias(LocationBias locationBias) {
        this.locationBias = locationBias;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        searchField = new EditText(context);
        searchField.setHint("Search");
        searchField.setSingleLine(true);
        searchField.addTextChangedListener(searchWatcher);
        layout.addView(searchField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView predictionsList = new ListView(context);
        predictionsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        predictionsList.setAdapter(predictionsAdapter);
        predictionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(predictions.get(position));
            }
        });
        layout.addView(predictionsList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            search(s.toString().trim());
        }
    };

    private void search(String input) {
        final int search = ++searchCount;
        if (input.isEmpty()) {
            showPredictions(new ArrayList<AutocompleteSearchResponse.Prediction>());
            return;
        }
        final Map<String, String> query = new LinkedHashMap<>();
        query.put("input", input);
        query.put("key", Places.getApiKey());
        query.put("language", Locale.getDefault().getLanguage());
        if (locationBias instanceof RectangularBounds) {
            LatLng southwest = ((RectangularBounds) locationBias).getSouthwest();
            LatLng northeast = ((RectangularBounds) locationBias).getNortheast();
            query.put("locationbias", String.format(Locale.US, "rectangle:%.7f,%.7f|%.7f,%.7f",
                    southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AutocompleteSearchResponse response = WSGooglePlaces.fetch("/place/autocomplete/json", query, AutocompleteSearchResponse.class);
                    if (!"OK".equals(response.getStatus()) && !"ZERO_RESULTS".equals(response.getStatus())) {
                        fail(response.getErrorMessage() != null ? response.getErrorMessage() : response.getStatus());
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (search == searchCount)
                                showPredictions(response.getPredictions() != null ? response.getPredictions() : new ArrayList<AutocompleteSearchResponse.Prediction>());
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    fail(e.getMessage());
                }
            }
        }).start();
    }

    private void showPredictions(List<AutocompleteSearchResponse.Prediction> newPredictions) {
        predictions.clear();
        predictions.addAll(newPredictions);
        predictionsAdapter.clear();
        for (AutocompleteSearchResponse.Prediction prediction : newPredictions)
            predictionsAdapter.add(prediction.getDescription());
    }

    private void select(AutocompleteSearchResponse.Prediction prediction) {
        ++searchCount;
        showPredictions(new ArrayList<AutocompleteSearchResponse.Prediction>());
        // The picked text goes into the field without starting another search.
        searchField.removeTextChangedListener(searchWatcher);
        searchField.setText(prediction.getDescription());
        searchField.addTextChangedListener(searchWatcher);

        final Map<String, String> query = new LinkedHashMap<>();
        query.put("place_id", prediction.getPlaceId());
        query.put("key", Places.getApiKey());
        query.put("language", Locale.getDefault().getLanguage());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PlaceDetailsResponse response = WSGooglePlaces.fetch("/place/details/json", query, PlaceDetailsResponse.class);
                    if (!"OK".equals(response.getStatus()) || response.getResult() == null) {
                        fail(response.getErrorMessage() != null ? response.getErrorMessage() : response.getStatus());
                        return;
                    }
                    final Place place = toPlace(response.getResult());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onPlaceSelected(place);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    fail(e.getMessage());
                }
            }
        }).start();
    }

    /** Fills only the fields asked for with setPlaceFields(). */
    private Place toPlace(PlaceDetails details) {
        List<Place.Type> types = null;
        if (details.getTypes() != null) {
            types = new ArrayList<>();
            for (String type : details.getTypes())
                types.add("establishment".equals(type) ? Place.Type.ESTABLISHMENT : Place.Type.OTHER);
        }
        AddressComponents addressComponents = null;
        if (details.getAddressComponents() != null) {
            List<AddressComponent> components = new ArrayList<>();
            for (PlaceDetails.AddressComponent component : details.getAddressComponents())
                components.add(new AddressComponent(component.getLongName(),
                        component.getTypes() != null ? component.getTypes() : new ArrayList<String>()));
            addressComponents = new AddressComponents(components);
        }
        LatLng latLng = null;
        if (details.getGeometry() != null && details.getGeometry().getLocation() != null)
            latLng = new LatLng(details.getGeometry().getLocation().getLat(), details.getGeometry().getLocation().getLng());
        Uri websiteUri = details.getWebsite() != null ? Uri.parse(details.getWebsite()) : null;

        return new Place(
                placeFields.contains(Place.Field.ID) ? details.getPlaceId() : null,
                placeFields.contains(Place.Field.NAME) ? details.getName() : null,
                placeFields.contains(Place.Field.ADDRESS) ? details.getFormattedAddress() : null,
                placeFields.contains(Place.Field.TYPES) ? types : null,
                placeFields.contains(Place.Field.ADDRESS_COMPONENTS) ? addressComponents : null,
                placeFields.contains(Place.Field.PHONE_NUMBER) ? details.getFormattedPhoneNumber() : null,
                placeFields.contains(Place.Field.WEBSITE_URI) ? websiteUri : null,
                placeFields.contains(Place.Field.LAT_LNG) ? latLng : null);
    }

    private void fail(String message) {
        final Status status = new Status(message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(status);
            }
        });
    }
}

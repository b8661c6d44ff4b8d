package com.google.places.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.places.model.AddressLookupResponse;
import com.google.places.model.AutocompleteSearchResponse;
import com.google.places.model.PlaceDetailsResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the Google Places / Geocoding web services: GET requests with okhttp to baseUrl (the
 * server on this machine unless the system property "places.base_url" names another), JSON answers
 * parsed with Gson into com.google.places.model. The place search widget sends its requests through
 * fetch() as well.
 */
public class WSGooglePlaces {

    /** Root of the service, without a trailing slash; paths such as "/geocode/json" are appended. */
    public static String baseUrl = System.getProperty("places.base_url", "http://localhost:8480/maps/api");

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    /** Null when the request or the parsing fails. */
    public static AutocompleteSearchResponse autocompleteSearch(String apiKey, String input, String country, String language) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("input", input);
        query.put("key", apiKey);
        query.put("language", language);
        query.put("components", "country:" + country);
        try {
            return fetch("/place/autocomplete/json", query, AutocompleteSearchResponse.class);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    /** Null when the request or the parsing fails. */
    public static PlaceDetailsResponse placeDetails(String apiKey, String reference, String language) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("reference", reference);
        query.put("key", apiKey);
        query.put("language", language);
        try {
            return fetch("/place/details/json", query, PlaceDetailsResponse.class);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    /**
     * Never null: a failed request or an unreadable answer gives a response with no results whose
     * getError() holds the failure.
     */
    public static AddressLookupResponse lookupAddress(String apiKey, double lat, double lng, boolean sensor, String language, String resultType) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("latlng", String.format(Locale.US, "%.7f,%.7f", lat, lng));
        query.put("sensor", String.valueOf(sensor));
        query.put("language", language);
        query.put("key", apiKey);
        query.put("result_type", resultType);
        try {
            return fetch("/geocode/json", query, AddressLookupResponse.class);
        } catch (IOException | JsonParseException e) {
            return new AddressLookupResponse("UNKNOWN_ERROR", e.getMessage());
        }
    }

    /**
     * GETs baseUrl + path with the non-null query values and parses the JSON body into type. A
     * non-2xx answer or an empty body is an IOException; malformed JSON a JsonParseException.
     */
    public static <T> T fetch(String path, Map<String, String> query, Class<T> type) throws IOException {
        HttpUrl.Builder url = HttpUrl.get(baseUrl + path).newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue() != null)
                url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url.build()).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code() + " " + response.message());
            T result = gson.fromJson(response.body().charStream(), type);
            if (result == null)
                throw new IOException("Empty answer from " + request.url());
            return result;
        }
    }
}

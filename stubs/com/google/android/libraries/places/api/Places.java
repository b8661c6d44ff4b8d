// Stand-in for the Places SDK entry point: initialize() keeps the API key, which the autocomplete
// widget stand-in sends with its requests.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {

    private static String apiKey;

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
        };
    }

    /** The key given to initialize(), or null before it. */
    public static String getApiKey() {
        return apiKey;
    }
}

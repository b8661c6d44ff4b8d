// Stand-in for the Places SDK client type returned by Places.createClient(); the app calls nothing on it.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}

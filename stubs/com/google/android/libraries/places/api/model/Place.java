// Stand-in for the Places SDK place value, built by the autocomplete widget stand-in from a details
// answer. Fields not asked for with setPlaceFields() stay null.
package com.google.android.libraries.places.api.model;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Place {

    public enum Field {
        ID, NAME, ADDRESS, TYPES, ADDRESS_COMPONENTS, PHONE_NUMBER, WEBSITE_URI, LAT_LNG
    }

    /** ESTABLISHMENT stands for the web-service type "establishment"; every other type is OTHER. */
    public enum Type {
        ESTABLISHMENT, OTHER
    }

    private final String id;
    private final String name;
    private final String address;
    private final List<Type> types;
    private final AddressComponents addressComponents;
    private final String phoneNumber;
    private final Uri websiteUri;
    private final LatLng latLng;

    public Place(String id, String name, String address, List<Type> types, AddressComponents addressComponents,
                 String phoneNumber, Uri websiteUri, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.types = types;
        this.addressComponents = addressComponents;
        this.phoneNumber = phoneNumber;
        this.websiteUri = websiteUri;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public List<Type> getTypes() {
        return types;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}

package com.google.places.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Place object of the Google Places / Geocoding web-service JSON (the "result" of a details answer,
 * each entry of a geocode answer's "results"). It is Java-serialized into the search history, so it
 * and its nested types keep a fixed serialVersionUID.
 */
public class PlaceDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    @SerializedName("place_id")
    private String placeId;
    private String name;
    @SerializedName("formatted_address")
    private String formattedAddress;
    private Geometry geometry;
    @SerializedName("address_components")
    private List<AddressComponent> addressComponents;
    private List<String> types;
    @SerializedName("formatted_phone_number")
    private String formattedPhoneNumber;
    private String website;

    /**
     * Answers without "id" (only "place_id") use the place id instead, so the id is never null for
     * a place the service returned.
     */
    public String getId() {
        return id != null ? id : placeId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public List<String> getTypes() {
        return types;
    }

    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public static class Geometry implements Serializable {

        private static final long serialVersionUID = 1L;

        private Location location;

        public Location getLocation() {
            return location;
        }

        public static class Location implements Serializable {

            private static final long serialVersionUID = 1L;

            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }

    public static class AddressComponent implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("long_name")
        private String longName;
        private List<String> types;

        public String getLongName() {
            return longName;
        }

        public List<String> getTypes() {
            return types;
        }
    }
}

/*
 * A plain holder for the details taken from a place picked in autocomplete search.
 * PlaceLocationPage fills it when the user selects a place and copies it into the form when
 * harvesting.
 */
package de.tallevik.babyplaces.widgets.addplace;

import com.google.android.gms.maps.model.LatLng;

class PlaceDetected {
    private LatLng latLng;
    /**
     * Stored as "route, number" exactly as built by the picker, so either part may be empty around
     * the comma.
     */
    private String streetAndNumber;
    private String cityName;
    private String postalCode;
    /**
     * Left null unless the picked place is an establishment, which lets the harvester keep a name
     * entered earlier.
     */
    private String name;
    private String phoneNumber;
    private String websiteUri;

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setStreetAndNumber(String streetAndNumber) {
        this.streetAndNumber = streetAndNumber;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setWebsiteUri(String websiteUri) {
        this.websiteUri = websiteUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getStreetAndNumber() {
        return streetAndNumber;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWebsiteUri() {
        return websiteUri;
    }
}

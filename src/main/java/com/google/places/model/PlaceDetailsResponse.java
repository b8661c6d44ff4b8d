package com.google.places.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the Google Places web service's details: {"status":..., "error_message":..., "result":{<PlaceDetails>}}.
 */
public class PlaceDetailsResponse {

    private String status;
    @SerializedName("error_message")
    private String errorMessage;
    private PlaceDetails result;

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public PlaceDetails getResult() {
        return result;
    }
}

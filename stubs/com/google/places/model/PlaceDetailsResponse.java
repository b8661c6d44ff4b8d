// Stand-in for the Google Places web-service details answer:
// {"status":..., "error_message":..., "result":{<PlaceDetails>}}.
package com.google.places.model;

import com.google.gson.annotations.SerializedName;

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

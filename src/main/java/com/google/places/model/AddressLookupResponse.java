package com.google.places.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the Google Geocoding web service's reverse lookup:
 * {"status":..., "error_message":..., "results":[<PlaceDetails>...]}.
 */
public class AddressLookupResponse {

    private String status;
    @SerializedName("error_message")
    private String errorMessage;
    private List<PlaceDetails> results = new ArrayList<>();

    public AddressLookupResponse() {
    }

    /** An answer with no results, for a request that never got a parsable reply. */
    public AddressLookupResponse(String status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public String getStatus() {
        return status;
    }

    public List<PlaceDetails> getResults() {
        return results;
    }

    /** Null for an "OK" answer; otherwise the service's error message, or the status without one. */
    public String getError() {
        if ("OK".equals(status))
            return null;
        return errorMessage != null ? errorMessage : status;
    }
}

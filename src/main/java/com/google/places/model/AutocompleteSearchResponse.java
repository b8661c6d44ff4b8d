/*
 * Holds the autocomplete answer as Gson fills it from JSON; callers must check the status and
 * error message themselves, because nothing here combines them into one error value.
 */
package com.google.places.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the Google Places web service's autocomplete:
 * {"status":..., "error_message":..., "predictions":[{"description","reference","place_id"}]}.
 */
public class AutocompleteSearchResponse {

    private String status;
    @SerializedName("error_message")
    private String errorMessage;
    /**
     * This field has no initializer, so it stays null when the answer has no "predictions" key, as
     * on an error status; check it before iterating.
     */
    private List<Prediction> predictions;

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public static class Prediction {

        private String description;
        private String reference;
        @SerializedName("place_id")
        private String placeId;

        public String getDescription() {
            return description;
        }

        public String getReference() {
            return reference;
        }

        public String getPlaceId() {
            return placeId;
        }
    }
}

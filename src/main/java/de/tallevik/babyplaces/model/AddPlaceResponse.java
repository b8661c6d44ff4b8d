package de.tallevik.babyplaces.model;

import com.google.gson.annotations.SerializedName;

import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

/**
 * Answer of places/add: the envelope plus the identifier the server gave the new place.
 */
public class AddPlaceResponse extends WebServiceResponseBase {

    @SerializedName("place_id")
    int placeId;

    public AddPlaceResponse() {
    }

    public int getPlaceId() {
        return placeId;
    }
}

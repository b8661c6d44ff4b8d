package de.tallevik.babyplaces.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Payload of the add-place wizard: the new place with its categories and ratings, plus the
 * device id and user token set right before upload. Sent as JSON in the "place" form field.
 */
public class AddPlace implements Parcelable {

    @SerializedName("device_id")
    String deviceId;

    @SerializedName("user_token")
    String userToken;

    AddPlaceInner place = new AddPlaceInner();

    public AddPlace() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AddPlace(Parcel in) {
        deviceId = in.readString();
        userToken = in.readString();
        place = new AddPlaceInner(in);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public AddPlaceInner getPlace() {
        return place;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(userToken);
        // The inner place is written in line (Place layout, categories included), so it is read
        // back as an AddPlaceInner.
        place.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AddPlace> CREATOR = new Parcelable.Creator<AddPlace>() {
        @Override
        public AddPlace createFromParcel(Parcel in) {
            return new AddPlace(in);
        }

        @Override
        public AddPlace[] newArray(int size) {
            return new AddPlace[size];
        }
    };

    /**
     * The place being added; uses Place's fields and JSON keys. Its category list starts empty
     * (index 0 is the main category).
     */
    public static class AddPlaceInner extends Place {

        public AddPlaceInner() {
            categories = new ArrayList<PlaceCategoryRating>();
        }

        protected AddPlaceInner(Parcel in) {
            super(in);
        }

        public void deleteCategory(PlaceCategoryRating category) {
            categories.remove(category);
        }
    }
}

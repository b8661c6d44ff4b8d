/*
 * Data for one place, filled by Gson (annotated fields use the given JSON keys) and passed between
 * Android components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and PaidPlace appends its own fields after this layout, so any change
 * in order must be made in both methods and stays visible to the subclass. Most text getters
 * return "" for null, while email, shareId, mainCategoryId and the flag strings come back raw.
 * Equality and hashing depend on the identifier alone. Distance is computed from a device Location
 * and stored only in memory.
 */
package de.tallevik.babyplaces.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Place implements Parcelable {

    private static final String TAG = Place.class.getSimpleName();

    String identifier;
    String name;
    String address;
    String zipcode;
    String city;

    @SerializedName("maincategory")
    String mainCategoryId;

    @SerializedName("place_name")
    String shareId;
    String country;
    String website;
    String phone;
    String email;
    @SerializedName("is_business_place")
    protected String isBusinessPlace;

    @SerializedName("favourite_place")
    String isFavourite;

    double latitude;
    double longitude;
    List<PlaceCategoryRating> categories;

    @SerializedName("slideshow_images")
    List<String> slideImages;

    // calculated distance to a given location
    private double distance;

    @SerializedName("banner_image_url")
    public
    String bannerImageUrl;

    @SerializedName("banner_link")
    public
    String bannerLink;

    public Place() {
    }

    /**
     * Each read must match the write at the same position in writeToParcel; one shifted read
     * misaligns every later field.
     */
    protected Place(Parcel in) {
        setIdentifier(in.readString());
        setName(in.readString());
        setAddress(in.readString());
        setZipcode(in.readString());
        setCity(in.readString());
        setCountry(in.readString());
        setWebsite(in.readString());
        setPhone(in.readString());
        setEmail(in.readString());
        setIsFavourite(in.readString());
        try {
            // If reading the list fails, the stack trace is printed, slideImages stays null, and
            // reading goes on with the latitude.
            setSlideImages(in.readArrayList(List.class.getClassLoader()));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
        setShareId(in.readString());
        setMainCategoryId(in.readString());
        setIsBusinessPlace(in.readString());
        // -1 marks a null category list, which leaves categories null; each entry is read as a
        // Parcelable with this class's loader.
        int catSize = in.readInt();
        if (catSize >= 0) {
            List<PlaceCategoryRating> readCategories = new ArrayList<PlaceCategoryRating>(catSize);
            for (int i = 0; i < catSize; i++) {
                readCategories.add(in.readParcelable(PlaceCategoryRating.class
                        .getClassLoader()));
            }
            setCategories(readCategories);
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(String isFavourite) {
        this.isFavourite = isFavourite;
    }

    public List<String> getSlideImages() {
        return slideImages;
    }

    public void setSlideImages(List<String> slideImages) {
        this.slideImages = slideImages;
    }

    public String getName() {
        // Null becomes "" so callers can display or concatenate without a null check; the fields
        // themselves keep null.
        if (name == null) {
            return "";
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        if (address == null) {
            return "";
        } else {
            return address;
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        if (zipcode == null) {
            return "";
        } else {
            return zipcode;
        }
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        if (city == null) {
            return "";
        } else {
            return city;
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        if (country == null) {
            return "";
        } else {
            return country;
        }
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getWebsite() {
        if (website == null) {
            return "";
        } else {
            return website;
        }
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        if (phone == null) {
            return "";
        } else {
            return phone;
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<PlaceCategoryRating> getCategories() {
        return categories;
    }

    public void setCategories(List<PlaceCategoryRating> categories) {
        this.categories = categories;
    }

    public void addCategory(PlaceCategoryRating category) {
        // Creates the list on first use, so adding to a place whose categories are null works.
        if (categories == null) {
            categories = new ArrayList<PlaceCategoryRating>();
        }
        categories.add(category);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    @Override
    public String toString() {
        return "Place [shareId=" + shareId + ", mainCategoryId=" + mainCategoryId + ", identifier=" + identifier + ", name=" + name
                + ", address=" + address + ", zipcode=" + zipcode + ", city=" + city
                + ", country=" + country + ", website=" + website + ", phone=" + phone
                + ", email=" + email
                + ", latitude=" + latitude + ", longitude=" + longitude
                + ", categories=" + categories + "]";

    }

    @Override
    public boolean equals(Object other) {
        // Same identifier rule as PaidPlace: equal when both identifiers are null or equal as
        // strings, whatever the subtype.
        if (other instanceof Place) {
            Place rhs = (Place) other;
            return (rhs == this) || (this.identifier == rhs.identifier)
                    || ((this.identifier != null) && this.identifier.equals(rhs.identifier));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Starts from 7 and mixes in only the identifier, which keeps it consistent with equals; a
        // null identifier gives 217.
        hash = 31 * hash + ((identifier == null) ? 0 : identifier.hashCode());
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.zipcode);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.website);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.isFavourite);
        // Written with writeList, matching readArrayList in the constructor; PaidPlace writes this
        // list a second time later.
        dest.writeList(this.slideImages);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.shareId);
        dest.writeString(this.mainCategoryId);
        dest.writeString(this.isBusinessPlace);
        // The count comes before the items so the reader knows how many to read, with -1 standing
        // for a null list.
        if (categories != null) {
            dest.writeInt(categories.size());
            for (int i = 0; i < categories.size(); i++) {
                dest.writeParcelable(categories.get(i), 0);
            }
        } else {
            dest.writeInt(-1);
        }
    }

    public String getFullAddress() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(address)) {
            sb.append(address).append(" ");

        }
        // The newline is always added, so the result has two lines even when fields are empty:
        // address "Road 5", zipcode "123" and city "Town" give "Road 5 \n123 Town", and all three
        // empty give "\n".
        sb.append("\n");
        if (!TextUtils.isEmpty(zipcode)) {
            sb.append(zipcode).append(" ");
        }
        if (!TextUtils.isEmpty(city)) {
            sb.append(city);
        }
        return sb.toString();
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(String mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void calculateDistanceFromLocation(Location whereAmI) {
        float result[] = new float[1];
        // Location.distanceBetween puts the distance in meters into result[0]; a null whereAmI
        // throws NullPointerException.
        Location.distanceBetween(whereAmI.getLatitude(), whereAmI.getLongitude(), this.getLatitude(), this.getLongitude(), result);
        this.setDistance(result[0]);
    }

    public boolean getIsBusinessPlaceBoolean() {
        // True only for the exact string "1"; "true", "0" or null give false.
        return !TextUtils.isEmpty(isBusinessPlace)
                && "1".equals(isBusinessPlace);
    }

    public boolean getIsFavouritePlaceBoolean() {
        return !TextUtils.isEmpty(isFavourite)
                && "1".equals(isFavourite);
    }

    public String getIsBusinessPlace() {
        return isBusinessPlace;
    }

    public void setIsBusinessPlace(String isBusinessPlace) {
        this.isBusinessPlace = isBusinessPlace;
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

}

/*
 * Place subtype that adds post content, opening hours, logo and edit fields, filled by Gson from
 * the annotated JSON keys, and carries them through a Parcel after the base fields. The Parcel
 * layout is the Place layout, then eight strings in a fixed order, then a slideshow count (-1 for
 * null) and that many strings. The private constructor reads in exactly the order writeToParcel
 * writes, so both must change together. Equality and hashing follow Place and depend on the
 * identifier alone. A static helper turns relative image paths into full URLs using the
 * application's base URL.
 */
package de.tallevik.babyplaces.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.tallevik.babyplaces.app.BabyPlacesApplication;

import java.util.ArrayList;
import java.util.List;

public class PaidPlace extends Place implements Parcelable {

    @SerializedName("post_content")
    private String postContent;

    @SerializedName("opening_hours")
    private String openingHours;

    @SerializedName("logo_text")
    private String logoText;

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("logo_image_id")
    private String logoImageId;

    @SerializedName("logo_image")
    private String logoImage;

    @SerializedName("_edit_lock")
    private String editLock;

    @SerializedName("_edit_last")
    private String editLast;

    public PaidPlace() {
    }

    /**
     * Used only by CREATOR; super(in) consumes the base fields first, so the reads below start at
     * the first string that writeToParcel writes after its super call.
     */
    private PaidPlace(Parcel in) {
        super(in);

        setPostContent(in.readString());
        setOpeningHours(in.readString());
        setLogoText(in.readString());
        setLogoUrl(in.readString());
        setLogoImageId(in.readString());
        setLogoImage(in.readString());
        setEditLock(in.readString());
        setEditLast(in.readString());

        // slideshow images
        int slideImagesCount = in.readInt();
        // A count of -1 marks a null list and leaves the value read by the base constructor in
        // place; 0 sets an empty list.
        if (slideImagesCount >= 0) {
            List<String> readSlideImages = new ArrayList<String>(slideImagesCount);
            for (int i = 0; i < slideImagesCount; i++) {
                readSlideImages.add(in.readString());
            }
            setSlideshowImages(readSlideImages);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PaidPlace [identifier=" + identifier + ", name=" + name
                + ", categories=" + categories + ", shareId=" + shareId + ", mainCategoryId=" + mainCategoryId + ", address=" + address
                + ", zipcode=" + zipcode + ", city=" + city + ", country=" + country
                + ", website=" + website + ", phone=" + phone + ", email=" + email
                + ", latitude=" + latitude + ", longitude=" + longitude + ", isBusinessPlace=" + isBusinessPlace
                + ", postContent=" + postContent + ", openingHours=" + openingHours + ", logoText=" + logoText
                + ", logoUrl=" + logoUrl + ", logoImageId=" + logoImageId + ", logoImage=" + logoImage
                + ", editLock=" + editLock + ", editLast=" + editLast
                + ", slideshowImages=" + slideImages + "]";

    }

    @Override
    public boolean equals(Object other) {
        // Any Place counts, not only a PaidPlace, so a PaidPlace and a Place with the same
        // identifier are equal in both directions. Two null identifiers also match through the ==
        // check.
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
        // Uses only the identifier, like equals, so equal objects share a hash; a null identifier
        // gives 31 * 7 = 217.
        int hash = 7;
        hash = 31 * hash + ((identifier == null) ? 0 : identifier.hashCode());
        return hash;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.postContent);
        dest.writeString(this.openingHours);
        dest.writeString(this.logoText);
        dest.writeString(this.logoUrl);
        dest.writeString(this.logoImageId);
        dest.writeString(this.logoImage);
        dest.writeString(this.editLock);
        dest.writeString(this.editLast);
        // Writes a count before the strings so the constructor knows how many to read, or -1 for
        // null.
        if (slideImages != null) {
            dest.writeInt(slideImages.size());
            for (int i = 0; i < slideImages.size(); i++) {
                dest.writeString(this.slideImages.get(i));
            }
        } else {
            dest.writeInt(-1);
        }

    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public List<String> getSlideshowImages() {
        return slideImages;
    }

    public void setSlideshowImages(List<String> slideImages) {
        this.slideImages = slideImages;
    }

    public String getLogoText() {
        return logoText;
    }

    public void setLogoText(String logoText) {
        this.logoText = logoText;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoImageId() {
        return logoImageId;
    }

    public void setLogoImageId(String logoImageId) {
        this.logoImageId = logoImageId;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public String getEditLock() {
        return editLock;
    }

    public void setEditLock(String editLock) {
        this.editLock = editLock;
    }

    public String getEditLast() {
        return editLast;
    }

    public void setEditLast(String editLast) {
        this.editLast = editLast;
    }

    /**
     * A url starting with "http" (which covers "https") is returned unchanged. Otherwise a "/" is
     * added unless it starts with "/" or "\", and the base URL goes in front: "img/a.png" becomes
     * base + "/img/a.png". A null argument throws NullPointerException at startsWith.
     */
    public static String imageUrlAppendBase(String imageUrl) {
        String actualUrl = imageUrl;
        if (!actualUrl.startsWith("http") && !actualUrl.startsWith("https")) {
            if (!actualUrl.startsWith("/") && !actualUrl.startsWith("\\")) {
                actualUrl = "/" + actualUrl;
            }
            actualUrl = BabyPlacesApplication.getInstance().getBaseUrl() + actualUrl;
        }
        return actualUrl;
    }

    /**
     * Required by Parcelable to rebuild instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<PaidPlace> CREATOR = new Creator<PaidPlace>() {
        @Override
        public PaidPlace createFromParcel(Parcel in) {
            return new PaidPlace(in);
        }

        @Override
        public PaidPlace[] newArray(int size) {
            return new PaidPlace[size];
        }
    };

}

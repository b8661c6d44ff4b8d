/*
 * Parcelable form holding an AddPlace and a user comment so it can be passed between Android
 * components; they default to a new AddPlace and an empty comment.
 */
package de.tallevik.babyplaces.model.meta;

import android.os.Parcel;
import android.os.Parcelable;

import de.tallevik.babyplaces.model.AddPlace;

public class AddPlaceUserForm implements Parcelable {

	AddPlace addPlaceObject = new AddPlace();
	String userComment = "";

	public AddPlace getAddPlaceObject() {
		return addPlaceObject;
	}

	public void setAddPlaceObject(AddPlace addPlaceObject) {
		this.addPlaceObject = addPlaceObject;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	@Override
	public String toString() {
		return "AddPlaceUserForm [addPlaceObject=" + addPlaceObject
				+ ", userComment=" + userComment + "]";
	}

	// Parcelable - implementation

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The comment is written before the AddPlace, and createFromParcel reads them in the same
		// order; changing the order on one side alone breaks restoring.
		dest.writeString(userComment);
		dest.writeParcelable(addPlaceObject, flags);
	}

	public static final Parcelable.Creator<AddPlaceUserForm> CREATOR = new Parcelable.Creator<AddPlaceUserForm>() {
		@Override
		public AddPlaceUserForm createFromParcel(Parcel source) {
			AddPlaceUserForm inst = new AddPlaceUserForm();

			inst.setUserComment(source.readString());
			// readParcelable restores the AddPlace written by writeToParcel and uses the creator's
			// class loader to find its class.
			inst.setAddPlaceObject(source
					.readParcelable(getClass().getClassLoader()));

			return inst;
		}

		@Override
		public AddPlaceUserForm[] newArray(int size) {
			return new AddPlaceUserForm[size];
		}
	};

}

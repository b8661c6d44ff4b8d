package de.tallevik.babyplaces.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclass of {@link PlaceCategoryBase}s to hold definitions and hierarchies
 * for place categories.
 * <p>
 * Category definitions may have a sub category list.
 */
public class PlaceCategoryDefinition extends PlaceCategoryBase implements Parcelable, Serializable {
	private static final String TAG = "PlaceCategoryDefinition";

	private static final long serialVersionUID = -2312783626537297935L;
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<PlaceCategoryDefinition> CREATOR = new Parcelable.Creator() {
		@Override
		public PlaceCategoryDefinition createFromParcel(Parcel source) {
			PlaceCategoryDefinition instance = new PlaceCategoryDefinition();
			instance.readFromParcel(source);
			return instance;
		}

		@Override
		public PlaceCategoryDefinition[] newArray(int size) {
			return new PlaceCategoryDefinition[size];
		}
	};

	private List<PlaceCategoryDefinition> subcategories;

	@SerializedName("cat_id")
	private String categoryId;

	@SerializedName("is_meta_category")
	private String isMetaCategory;

	public PlaceCategoryDefinition() {
		super();
	}

	/**
	 * @param categoryId the category id
	 * @param name the title
	 * @param identifier the identifier
	 */
	public PlaceCategoryDefinition(String categoryId, String name, String identifier) {
		super(name, identifier);
		this.categoryId = categoryId;
	}

	/**
	 * @return the categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return the subcategories
	 */
	public List<PlaceCategoryDefinition> getSubcategories() {
		return subcategories;
	}

	/**
	 * @param subcategories the subcategories to set
	 */
	public void setSubcategories(List<PlaceCategoryDefinition> subcategories) {
		this.subcategories = subcategories;
	}

	/**
	 * @return <code>true</code> if this category has subcategories.
	 */
	public boolean hasSubcategories() {
		return subcategories != null && !subcategories.isEmpty();
	}

	@Override
	public String toString() {
		return "PlaceCategoryDefinition [categoryId=" + categoryId + ", title=" + getTitle() + ", identifier="
		      + getIdentifier() + ", subcategories=" + subcategories + "]";
	}

	/**
	 * Takes a list of categories and expands them to a flat map keyed by
	 * identifier, containing the given categories and their direct
	 * subcategories in list order.
	 *
	 * @param categories a given category list
	 * @return a flat map of categories and sub categories
	 */
	public static Map<String, PlaceCategoryDefinition> flattenCategoriesList(List<PlaceCategoryDefinition> categories) {
		Map<String, PlaceCategoryDefinition> resultSet;

		// A null or empty input gives an immutable empty map; otherwise the result is a mutable
		// LinkedHashMap.
		if (categories != null && categories.size() > 0) {
			resultSet = new LinkedHashMap<String, PlaceCategoryDefinition>();

			for (PlaceCategoryDefinition catDfn : categories) {
				if (catDfn == null) {
					continue;
				}
				// Only one level of subcategories is added. A later entry with the same identifier
				// replaces an earlier one but keeps its first insertion position, and a null
				// identifier becomes a null key.
				resultSet.put(catDfn.getIdentifier(), catDfn);

				if (catDfn.getSubcategories() != null) {
					for (PlaceCategoryDefinition subCat : catDfn.getSubcategories()) {
						if (subCat == null) {
							continue;
						}
						resultSet.put(subCat.getIdentifier(), subCat);
					}
				}

			}
		} else {
			resultSet = Collections.emptyMap();
		}

		return resultSet;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(categoryId);
		dest.writeString(isMetaCategory);

		// The count -1 marks a null list so that it reads back as null, while 0 reads back as an
		// empty list.
		if (subcategories != null) {
			dest.writeInt(subcategories.size());
			for (int i = 0; i < subcategories.size(); i++) {
				// Each subcategory is written with its class name, so it can be read back as its
				// own type; this relies on Parcelable.Creator fields.
				dest.writeParcelable(subcategories.get(i), 0);
			}
		} else {
			dest.writeInt(-1);
		}
	}

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		setCategoryId(source.readString());
		setIsMetaCategory(source.readString());

		// Must match the writer: a negative count leaves subcategories unset instead of creating
		// an empty list.
		int count = source.readInt();
		if (count >= 0) {
			List<PlaceCategoryDefinition> subCategories = new ArrayList<PlaceCategoryDefinition>(count);
			for (int i = 0; i < count; i++) {
				PlaceCategoryDefinition subCategory = source
				      .readParcelable(PlaceCategoryDefinition.class.getClassLoader());
				subCategories.add(subCategory);
			}
			setSubcategories(subCategories);
		}
	}

	/**
	 * @return the isMetaCategory
	 */
	public String getIsMetaCategory() {
		return isMetaCategory;
	}

	/**
	 * @param isMetaCategory the isMetaCategory to set
	 */
	public void setIsMetaCategory(String isMetaCategory) {
		this.isMetaCategory = isMetaCategory;
	}

	/**
	 * @return <code>true</code> if the meta category flag is "1".
	 */
	public boolean isMetaCategory() {
		// Only the exact string "1" counts as a meta category.
		return !TextUtils.isEmpty(isMetaCategory) && isMetaCategory.equals("1");
	}

	@Override
	public int describeContents() {
		return 0;
	}
}

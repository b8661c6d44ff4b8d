package de.tallevik.babyplaces.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class PlaceCategoryRating extends PlaceCategoryBase implements Parcelable, Serializable {
	private static final long serialVersionUID = 1099040311188943407L;

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<PlaceCategoryRating> CREATOR = new Parcelable.Creator() {
		@Override
		public PlaceCategoryRating createFromParcel(Parcel source) {
			PlaceCategoryRating instance = new PlaceCategoryRating();
			instance.readFromParcel(source);
			return instance;
		}

		@Override
		public PlaceCategoryRating[] newArray(int size) {
			return new PlaceCategoryRating[size];
		}
	};

	/**
	 * Stored after the base fields in the parcel, so writeToParcel and readFromParcel must keep
	 * that order.
	 */
	protected float rating;

	/**
	 * This field hides the inherited iconImagePath, so Gson maps "imagepath" here while the base
	 * "icon_imagepath" field stays unused; the overridden accessors below keep all reads and
	 * writes on this field.
	 */
	@SerializedName("imagepath")
	protected String iconImagePath;

	/* A category instance is 'new' when it is created from its PlaceCategoryDefinition */
	protected boolean isNew = false;

	public PlaceCategoryRating() {
		super();
	}

	/**
	 * The argument order is identifier, then name, which is the reverse of the superclass
	 * constructor.
	 */
	public PlaceCategoryRating(String identifier, String name, String iconImagePath, String fontColor, float rating) {
		super(name, identifier);

		this.setIconImagePath(iconImagePath);
		this.setFontColor(fontColor);
		this.rating = rating;
	}

	/**
	 * Factory method to create a PlaceCategoryRating from a PlaceCategoryDefinition.
	 * The rating number is set to 0.0f by definition.
	 */
	public static PlaceCategoryRating fromPlaceCategoryDefinition(PlaceCategoryBase def) {
		return fromPlaceCategoryDefinition(def, 0.0f);
	}

	/**
	 * Factory method to create a PlaceCategoryRating from a PlaceCategoryDefinition
	 * plus a rating number specified as argument.
	 */
	public static PlaceCategoryRating fromPlaceCategoryDefinition(PlaceCategoryBase def, float rating) {
		PlaceCategoryRating result = new PlaceCategoryRating(def.getIdentifier(), def.getTitle(), def.getIconImagePath(),
		      def.getFontColor(), rating);
		result.setNew(true);
		return result;
	}

	@Override
	public String getIconImagePath() {
		return iconImagePath;
	}

	@Override
	public void setIconImagePath(String iconImagePath){
		this.iconImagePath = iconImagePath;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	@Override
	public String toString() {
		return "PlaceCategoryRating [identifier=" + getIdentifier() + ", rating=" + rating + ", title="
		      + getTitle() + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields come first, then the rating float; readFromParcel reads in the same
		// order.
		super.writeToParcel(dest, flags);
		dest.writeFloat(rating);
	}

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		setRating(source.readFloat());
	}

	/**
	 * @return the isNew
	 */
	public boolean isNew() {
		return isNew;
	}

	/**
	 * @param isNew the isNew to set
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Chooses a category rating depending on the category definitions.
	 * <p>
	 * The chosen rating is the first match in this list:
	 * <ol>
	 * <li>The given rating for the first category definition.</li>
	 * <li>A rating for any sub category of the first category definition, with the smallest
	 * matching index of the sub category.</li>
	 * <li>A new rating without a vote, created from the first category definition.</li>
	 * <li>The first given rating if there is no usable first category definition.</li>
	 * <li><code>null</code> if the given rating list is <code>null</code> or empty.</li>
	 * </ol>
	 *
	 * @param catsDefs the category definitions
	 * @param ratings the category ratings
	 * @return the chosen {@link PlaceCategoryRating}, or <code>null</code>.
	 */
	public static PlaceCategoryRating chooseCompatibleCategory(List<? extends PlaceCategoryDefinition> catsDefs, List<? extends PlaceCategoryRating> ratings) {
		// This public entry delegates to the variant below; the other chooseCompatibleCategory_
		// methods are alternate selection rules that callers may invoke directly.
		return chooseCompatibleCategory_BPA193(catsDefs, ratings);
	}

	public static PlaceCategoryRating chooseCompatibleCategory_BPA193(List<? extends PlaceCategoryDefinition> definitions, List<? extends PlaceCategoryRating> ratings) {
		PlaceCategoryRating primaryRating = null;
		PlaceCategoryDefinition primaryDefinition = null;

		// Only a first definition with a non-null identifier counts as primary; otherwise the
		// method falls back to the first rating.
		if (definitions != null && !definitions.isEmpty() && definitions.get(0) != null &&
				definitions.get(0).getIdentifier() != null)
			primaryDefinition = definitions.get(0);

		if (primaryDefinition != null) {
			// With a primary definition but no ratings, the result stays null rather than a
			// synthesized rating.
			if (ratings != null && !ratings.isEmpty()) {
				// Search for the rating matching to the primary definition
				for (PlaceCategoryRating r : ratings) {
					if (primaryDefinition.getIdentifier().equals(r.getIdentifier())) {
						primaryRating = r;
						break;
					}
				}

				// Bingo !
				if (primaryRating != null)
					return primaryRating;

				List<PlaceCategoryDefinition> subDefs = primaryDefinition.getSubcategories();
				if (subDefs != null && !subDefs.isEmpty()) {
					// Subcategories are tried in list order, and for each one the ratings are
					// scanned in list order, so the first matching subcategory wins even if a
					// later one matches an earlier rating.
					for (PlaceCategoryDefinition subDef : subDefs) {
						// Null entries and subcategories without an identifier are skipped.
						if (subDef == null || subDef.getIdentifier() == null)
							continue;
						for (PlaceCategoryRating r : ratings) {
							if (subDef.getIdentifier().equals(r.getIdentifier())) {
								primaryRating = r;
								break;
							}
						}

						// Bingo !
						if (primaryRating != null)
							return primaryRating;
					}
				}

				// No ratings found for anything from the primaryDefinition ?
				// In this case use a rating without a vote
				if (primaryRating == null) {
					// The synthesized rating has rating 0.0f and isNew set to true, so callers can
					// tell it apart from a real vote.
					primaryRating = fromPlaceCategoryDefinition(primaryDefinition);
				}

			}
		} else {
			// Fallback for missing primary definition: Use the first rating
			if (ratings != null && !ratings.isEmpty())
				primaryRating = ratings.get(0);
		}

		return primaryRating;
	}

	/**
	 * Unlike the variant above, subcategories are not searched: no direct match goes straight to a
	 * synthesized rating.
	 */
	public static PlaceCategoryRating chooseCompatibleCategory_BPA163(List<? extends PlaceCategoryDefinition> definitions, List<? extends PlaceCategoryRating> ratings) {
		PlaceCategoryRating primaryRating = null;
		PlaceCategoryDefinition primaryDefinition = null;

		if (definitions != null && !definitions.isEmpty() && definitions.get(0) != null &&
				definitions.get(0).getIdentifier() != null)
			primaryDefinition = definitions.get(0);

		if (primaryDefinition != null) {
			if (ratings != null && !ratings.isEmpty()) {
				// Search for the rating matching to the primary definition
				for (PlaceCategoryRating r : ratings) {
					if (primaryDefinition.getIdentifier().equals(r.getIdentifier())) {
						primaryRating = r;
						return primaryRating;
					}
				}
				// Should we use a 'virtual' rating
				if (primaryRating == null) {
					primaryRating = fromPlaceCategoryDefinition(primaryDefinition);
					return primaryRating;
				}
			}
		} else {
			// Fallback for missing primary definition: Use the first rating
			if (ratings != null && !ratings.isEmpty())
				primaryRating = ratings.get(0);
		}

		return primaryRating;
	}

	/**
	 * Ignores the definitions entirely and returns the first rating, or null for a null or empty
	 * list.
	 */
	public static PlaceCategoryRating chooseCompatibleCategory_BPA192(List<? extends PlaceCategoryDefinition> definitions, List<? extends PlaceCategoryRating> ratings) {
		if (ratings != null && !ratings.isEmpty())
			return ratings.get(0);
		else
			return null;
	}

	/**
	 * Updates the title of each item in {@code ratingList} with the title of the
	 * {@link PlaceCategoryDefinition} that has the same identifier.
	 *
	 * @param catsDefList the category definitions
	 * @param ratingList the ratings to update
	 */
	public static void patchCategoryRatingName(Collection<PlaceCategoryDefinition> catsDefList, List<PlaceCategoryRating> ratingList) {

		// Both collections must be non-null; null items in either are skipped. If several
		// definitions share an identifier, the last one's title wins.
		for (PlaceCategoryRating ratingItem : ratingList) {

			for (PlaceCategoryDefinition catDefinitionItem : catsDefList) {

				if (catDefinitionItem == null)
					continue;

				if (ratingItem != null && catDefinitionItem.getIdentifier() != null &&
						catDefinitionItem.getIdentifier().equals(ratingItem.getIdentifier())) {
					ratingItem.setTitle(catDefinitionItem.getTitle());
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
}

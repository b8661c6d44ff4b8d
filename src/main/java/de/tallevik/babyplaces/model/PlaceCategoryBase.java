/*
 * Holds the shared metadata for a place category: title, identifier, icon path, font color,
 * special flag and banner link, each set through plain setters. getColor turns the comma-separated
 * font color into an ARGB int on first use and caches it. Equality and hashing look only at the
 * identifier. Static helpers build icon URLs from a string template, or look up a drawable whose
 * resource name is built from the identifier and fall back to the all-places icon. Parceling
 * writes six strings in a fixed order that readFromParcel reads back in the same order.
 */
package de.tallevik.babyplaces.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.app.BabyPlacesApplication;

import java.io.Serializable;

/**
 * Base class for the definitions of place category metadata.
 * <p>
 * Subclasses are used to specialize the semantics of the category metadata.
 */
public class PlaceCategoryBase implements Parcelable, Serializable {
	/**
	 * Alpha byte that parseColor puts into every parsed color, so parsed colors are always fully
	 * opaque.
	 */
	private static final int DEFAULT_ALPHA = 0xFF;
	private static final long serialVersionUID = -1781642462495385520L;

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<PlaceCategoryBase> CREATOR = new Parcelable.Creator() {
		@Override
		public PlaceCategoryBase createFromParcel(Parcel source) {
			// Builds an empty instance first, then fills it from the parcel in the order
			// writeToParcel used.
			PlaceCategoryBase instance = new PlaceCategoryBase();
			instance.readFromParcel(source);
			return instance;
		}

		@Override
		public PlaceCategoryBase[] newArray(int size) {
			return new PlaceCategoryBase[size];
		}
	};
	protected String title;
	protected String identifier;

	@SerializedName("icon_imagepath")
	protected String iconImagePath;
	@SerializedName("font_color")
	protected String fontColor;
	/**
	 * Cache filled by the first getColor call. writeToParcel does not write it, so an unparceled
	 * instance parses fontColor again.
	 */
	protected Integer colorInt;

	protected String special;

	@SerializedName("banner_link")
	protected String bannerLink;

	public PlaceCategoryBase() {
		super();
	}

	/**
	 * @param name the title
	 * @param identifier the identifier
	 */
	public PlaceCategoryBase(String name, String identifier) {
		this();
		this.title = name;
		this.identifier = identifier;
	}

	@Override
	public boolean equals(Object o) {
		// Only identifiers are compared. Two categories that both have a null identifier count as
		// equal, because the reference check on null identifiers fails the inequality test.
		if (o instanceof PlaceCategoryBase == false) {
			return false;
		}

		final PlaceCategoryBase otherCat = (PlaceCategoryBase) o;
		if (otherCat != this) {
			if (this.identifier != otherCat.identifier
					&& (this.identifier == null || !this.identifier.equals(otherCat.identifier))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 7;
		// Hashes only the identifier, matching equals. A null identifier gives 31 * 7 = 217.
		result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
		return result;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		if (TextUtils.isEmpty(title)) {
			return title;
		} else {
			return title;
		}
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * @return the iconImagePath
	 */
	public String getIconImagePath() {
		return iconImagePath;
	}

	/**
	 * @param iconImagePath the iconImagePath to set
	 */
	public void setIconImagePath(String iconImagePath) {
		this.iconImagePath = iconImagePath;
	}

	/**
	 * @return the fontColor
	 */
	public String getFontColor() {
		return fontColor;
	}

	/**
	 * @param fontColor the fontColor to set
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * @return the Integer-encoded color for this category
	 */
	public int getColor() {
		if (colorInt == null) {
			// Lazy init
			colorInt = parseColor(fontColor);
		}

		return colorInt;
	}

	/**
	 * @param special the special flag for this category
	 */
	public void setSpecial(String special) {
		this.special = special;
	}

	/**
	 * @return the special flag for this category
	 */
	public String getSpecial() {
		return special;
	}

	/**
	 * @return <code>true</code> if the special flag of this category is "1".
	 */
	public boolean isSpecial() {
		// Only the exact string "1" counts; "true" or " 1" do not.
		return !TextUtils.isEmpty(special) && special.equals("1");
	}

	/**
	 * @param bannerLink the bannerLink to set
	 */
	public void setBannerLink(String bannerLink) {
		this.bannerLink = bannerLink;
	}

	/**
	 * @return the bannerLink
	 */
	public String getBannerLink() {
		return bannerLink;
	}

	public static String getIconUriForCategory(Context ctx, PlaceCategoryBase cat) {
		// The icon path and the application base URL are passed to the template as its first and
		// second format arguments.
		return ctx.getString(R.string.category_icon_url_template, cat.getIconImagePath(),
		      BabyPlacesApplication.getInstance().getBaseUrl());
	}

	public static String getSmallIconUriForCategory(Context ctx, PlaceCategoryBase cat) {
		return ctx.getString(R.string.category_icon_url_template, cat.getIconImagePath(),
		      BabyPlacesApplication.getInstance().getBaseUrl());
	}

	public static Drawable getSmallIconForCategory(Context ctx, String catIdentifier) {
		return getIconForCategory(ctx, catIdentifier, true);
	}

	public static Drawable getIconForCategory(Context ctx, String catIdentifier) {
		return getIconForCategory(ctx, catIdentifier, false);
	}

	public static Drawable getIconForCategory(Context ctx, String catIdentifier, boolean small) {
		Drawable drawable = null;
		Resources res = null;

		res = ctx.getResources();
		if (catIdentifier == null) {
			// No identifier: use the all places icon.
			return ContextCompat.getDrawable(ctx, small ? R.drawable.all_places : R.drawable.all_places);
		}

		catIdentifier = filterIdentifier(catIdentifier);
		// For example, "play-ground+park" becomes "d00_ui_global_icon_play_ground_park".
		// getIdentifier returns 0 when no such drawable exists, and loading id 0 throws
		// NotFoundException, which the catch below handles.
		int drawableId = res.getIdentifier(getIconPrefix(small) + catIdentifier, "drawable", ctx.getPackageName());

		try {
			drawable = ContextCompat.getDrawable(ctx, drawableId);
		} catch (Resources.NotFoundException x) {
			drawable = ContextCompat.getDrawable(ctx, small ? R.drawable.all_places : R.drawable.all_places);
		}

		return drawable;
	}

	public static String filterIdentifier(String catIdentifier) {
		String rc = null;

		// A null identifier stays null instead of throwing.
		if (catIdentifier != null) {
			rc = catIdentifier.replace('-', '_')
			      .replace('+', '_');
		}

		return rc;
	}

	public static int getDefaultColorForCategory(Context ctx) {
		return ContextCompat.getColor(ctx, R.color.category_color_default);
	}

	public static int getColorForCategory(Context ctx, PlaceCategoryBase cat) {
		int rc;

		// A null category gets the default color resource rather than the cached color.
		if (cat != null) {
			rc = cat.getColor();
		} else {
			rc = ContextCompat.getColor(ctx, R.color.category_color_default);
		}

		return rc;
	}

	public static Integer parseColor(String cssColor) {
		// Opaque black is returned when the input is empty or cannot be parsed.
		Integer colorInt = 0xFF000000;

		if (!TextUtils.isEmpty(cssColor)) {
			// Expects "r,g,b"; Integer.decode also accepts hex such as "0xFF". "255,128,0" gives
			// 0xFFFF8000. A space after a comma, or fewer than three parts, throws and leaves
			// black.
			String[] rgbFragments = cssColor.split(",");
			try {
				colorInt = assembleColor(DEFAULT_ALPHA, Integer.decode(rgbFragments[0]), Integer.decode(rgbFragments[1]),
				      Integer.decode(rgbFragments[2]));
			} catch (Exception x) {
				// Don't parse -- use the default, black
			}
		}

		return colorInt;
	}


	private static int assembleColor(int a, int r, int g, int b) {
		// Each channel is masked to 8 bits, so 256 becomes 0 and -1 becomes 255 before shifting
		// into place.
		return (a & 0xFF) << 24 | (r & 0xFF) << 16 |
		      (g & 0xFF) << 8 | (b & 0xFF);
	}

	private static String getIconPrefix(boolean small) {
		return small
		      ? "d00_ui_global_iconsmall_"
		      : "d00_ui_global_icon_";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads these fields back in this exact order, and subclasses append their
		// own fields after them.
		dest.writeString(getIdentifier());
		dest.writeString(getTitle());
		dest.writeString(getIconImagePath());
		dest.writeString(getFontColor());
		dest.writeString(getSpecial());
		dest.writeString(getBannerLink());
	}

	public void readFromParcel(Parcel source) {
		setIdentifier(source.readString());
		setTitle(source.readString());
		setIconImagePath(source.readString());
		setFontColor(source.readString());
		setSpecial(source.readString());
		setBannerLink(source.readString());
	}
}

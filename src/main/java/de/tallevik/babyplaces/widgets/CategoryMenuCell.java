/*
 * Renders one row of a two-level category menu: a group row with an icon, upper-cased title and
 * expand arrow, or a child row without the arrow. Callers bind a row with setDataGroup or
 * setDataChild; both store the category, listener and adapter id in fields and end in
 * updateSelectedState, which sets the final background and text colours. The Checkable methods
 * reuse updateSelectedState, so a list's checked state and the bind-time selection paint the row
 * the same way. Rows with an empty title act as separators and are never recoloured.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

public class CategoryMenuCell extends RelativeLayout implements Checkable
{
	private ImageView ivGroupIndicator, ivIcon;
	private TextView tvText;
	private View menuSeparator;
	
	/**
	 * Replaced on every bind; the handler registered in init reads it at click time, so one
	 * registration serves whichever row the view currently shows.
	 */
	private OnClickListener mOnGroupIndicatorClickListener;
	/**
	 * Categories from the last binds; updateSelectedState takes its colour from mGroup when that
	 * is set, otherwise from mChild.
	 */
	private PlaceCategoryDefinition mChild;
	private PlaceCategoryDefinition mGroup;
    private long idInAdapter;
    /**
     * Changed only through setChecked and toggle; the bind methods paint selection without
     * touching it.
     */
    private boolean isChecked = false;
	
	public CategoryMenuCell(final Context context)
	{
		super(context);
		init();
	}
	
	public CategoryMenuCell(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public CategoryMenuCell(final Context context, final AttributeSet attrs, final int defaultStyle)
	{
		super(context, attrs, defaultStyle);
		init();
	}
	
	private void init()
	{
		// Inflating with a non-null root attaches the layout's views to this cell, so the lookups
		// below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.cell_categories_menu, this);
		ivIcon = findViewById(R.id.icon);
		tvText = findViewById(R.id.text);
		ivGroupIndicator = findViewById(R.id.group_indicator);
		menuSeparator = findViewById(R.id.menu_separator);
		// Forwarding through the field lets each bind change or clear the listener without
		// re-registering; while the field is null a tap on the arrow does nothing.
		ivGroupIndicator.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (mOnGroupIndicatorClickListener != null)
				{
					mOnGroupIndicatorClickListener.onClick(v);
				}
			}
		});

		// Titles are made bold only when the application reports it is not the baby places app.
		if (!BabyPlacesApplication.getInstance().isBabyPlacesApp())
		{
			tvText.setTypeface(tvText.getTypeface(), Typeface.BOLD);
		}
	}
	
	public void setDataGroup(final OnClickListener onGroupIndicatorClickListener, final PlaceCategoryDefinition group, final long idInAdapter, final boolean isExpanded, boolean isSelected)
	{
		mOnGroupIndicatorClickListener = onGroupIndicatorClickListener;
		mGroup = group;
        // Titles equal to fixed menu strings get a bundled icon and force isSelected to false, so
        // these entries are never highlighted; the match is against localized resource strings, so
        // a category titled the same would be treated alike. An empty title clears the icon.
        if (TextUtils.isEmpty(mGroup.getTitle()))
		{
			ivIcon.setImageDrawable(null);
            isSelected = false;
		}
        else if (mGroup.getTitle().equals(getContext().getString(R.string.category_menu_all_places_title)))
		{
            ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.all_places));
            isSelected = false;
		}
        else if (mGroup.getTitle().equals(getContext().getString(R.string.account_settings)))
		{
            ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.acc_footer));
            isSelected = false;
		}
        else if (mGroup.getTitle().equals(getContext().getString(R.string.show_intro)))
		{
            ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.intro_footer));
            isSelected = false;
		}
        else if (mGroup.getTitle().equals(getContext().getString(R.string.babyplaces_info)))
		{
            ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.info_footer));
            isSelected = false;
		}
        else if (mGroup.getTitle().equals(getContext().getString(R.string.places_imprint)))
		{
            ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.info_footer));
            isSelected = false;
		}
        else if (mGroup.getTitle().equals(getContext().getString(R.string.places_privacy)))
		{
            ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.info_footer));
            isSelected = false;
		}
        else if (mGroup.getTitle().equals(getContext().getString(R.string.places_terms_conditions)))
		{
            ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.info_footer));
            isSelected = false;
		}
		else
		{
            // Any other title is a real category: its icon loads asynchronously from the URI
            // PlaceCategoryDefinition gives, and on failure the loading drawable is shown in its
            // place.
            ImageLoader.getInstance().displayImage(
					PlaceCategoryDefinition.getIconUriForCategory(getContext(), mGroup), ivIcon,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view)
						{

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, final FailReason failReason)
						{
							ivIcon.setImageDrawable(ContextCompat.getDrawable(CategoryMenuCell.this.getContext(), R.drawable.loading));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap)
						{

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view)
						{

						}
					});
		}
		// toUpperCase uses the default locale. The colour chosen just below is set again by
		// updateSelectedState at the end whenever the title is non-empty.
		tvText.setText(group.getTitle().toUpperCase());
        if (!isSelected)
		{
			tvText.setTextColor(PlaceCategoryDefinition.getColorForCategory(getContext(), group));
		}
		else
		{
            tvText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_color_white));
		}
		
		ivGroupIndicator.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.more_arrow_down));
		// The arrow image points down; a 180 degree rotation marks an expanded group.
		ivGroupIndicator.setRotation(isExpanded ? 180 : 0);
		// INVISIBLE, unlike GONE, keeps the arrow's layout space for groups without subcategories.
		ivGroupIndicator.setVisibility(group.hasSubcategories() ? VISIBLE : INVISIBLE);
        this.idInAdapter = idInAdapter;

        // An empty title leaves tvText empty, so the separator is shown and updateSelectedState
        // returns at once, leaving the background as it was.
        if (tvText.getText().toString().isEmpty())
		{
			menuSeparator.setVisibility(VISIBLE);
		}
		else
		{
			menuSeparator.setVisibility(GONE);
		}
        updateSelectedState(isSelected);
	}
	
	public void setDataChild(final PlaceCategoryDefinition child, final long idInAdapter, final boolean isSelected)
	{
		// Clearing the listener makes the arrow inert on a view reused from a group row. This icon
		// load has no failure listener, unlike the group path.
		mOnGroupIndicatorClickListener = null;
		mChild = child;

        ImageLoader.getInstance().displayImage(PlaceCategoryDefinition.getIconUriForCategory(getContext(), child), ivIcon);
		tvText.setText(child.getTitle().toUpperCase());
        if (!isSelected)
		{
			tvText.setTextColor(PlaceCategoryDefinition.getColorForCategory(getContext(), child));
		}
		else
		{
            tvText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_color_white));
		}

		ivGroupIndicator.setVisibility(INVISIBLE);

        this.idInAdapter = idInAdapter;
        updateSelectedState(isSelected);
	}
	
	/**
	 * Selection inverts the colours: selected gives the category colour as background with white
	 * text, unselected a white background with the category colour as text. Empty text returns
	 * first, so separator rows keep their background.
	 */
	public void updateSelectedState(final boolean isSelected)
	{
        if (tvText.getText().toString().isEmpty())
		{
			return;
		}
        int backgroundColor = PlaceCategoryDefinition.getColorForCategory(getContext(), mGroup == null ? mChild : mGroup);

		if (isSelected)
		{
            setBackgroundColor(backgroundColor);
            tvText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_color_white));
		}
		else
		{
            setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.text_color_white));
            tvText.setTextColor(backgroundColor);
		}
	}
	
	/**
	 * Id passed to the most recent setDataGroup or setDataChild call.
	 */
	public long getIdInAdapter()
	{
		return idInAdapter;
    }

	public OnClickListener getOnGroupIndicatorClickListener() {
		return mOnGroupIndicatorClickListener;
	}

    @Override
    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
        updateSelectedState(isChecked);
    }

    @Override
    public boolean isChecked()
    {
        return isChecked;
    }

    @Override
    public void toggle()
    {
        this.isChecked = !isChecked;
        updateSelectedState(isChecked);
    }
}

/*
 * Renders one row of a two-level category menu from the cell_categories_menu2 layout: a group row
 * with icon, upper-cased title and expand arrow, or a child row with the arrow and separator
 * hidden. setDataGroup and setDataChild store the row's category, arrow listener and adapter id,
 * then call updateSelectedState, which fixes the final background and text colours. setChecked and
 * toggle go through the same method, so list checking and bind-time selection look identical.
 * Group rows with an empty title become separators and keep their background.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.graphics.Bitmap;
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
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

public class CategoryMenuCell2 extends RelativeLayout implements Checkable
{
	private ImageView ivGroupIndicator, ivIcon;
	private TextView tvText;
	private View menuSeparator;
	
	/**
	 * Read by the handler registered in init at click time, so each bind can swap or clear it
	 * without re-registering.
	 */
	private OnClickListener mOnGroupIndicatorClickListener;
	/**
	 * updateSelectedState colours by mGroup when non-null, else by mChild.
	 */
	private PlaceCategoryDefinition mChild;
	private PlaceCategoryDefinition mGroup;
    private long idInAdapter;
    /**
     * Only setChecked and toggle change this; binding passes selection straight to
     * updateSelectedState instead.
     */
    private boolean isChecked = false;
	
	public CategoryMenuCell2(final Context context)
	{
		super(context);
		init();
	}
	
	public CategoryMenuCell2(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public CategoryMenuCell2(final Context context, final AttributeSet attrs, final int defaultStyle)
	{
		super(context, attrs, defaultStyle);
		init();
	}
	
	private void init()
	{
		// A non-null root makes inflate attach the layout's views to this cell, so the lookups
		// below succeed.
		LayoutInflater.from(getContext()).inflate(R.layout.cell_categories_menu2, this);
		ivIcon = findViewById(R.id.icon);
		tvText = findViewById(R.id.text);
		ivGroupIndicator = findViewById(R.id.group_indicator);
		menuSeparator = findViewById(R.id.menu_separator);
		// While the forwarded listener is null, a tap on the arrow is ignored.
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

	}
	
	public void setDataGroup(final OnClickListener onGroupIndicatorClickListener, final PlaceCategoryDefinition group, final long idInAdapter, final boolean isExpanded, boolean isSelected)
	{
		mOnGroupIndicatorClickListener = onGroupIndicatorClickListener;
		mGroup = group;
        // An empty title and the four fixed menu titles get a bundled icon or none and force
        // isSelected to false, so they are never highlighted; matching uses the localized resource
        // strings.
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
		else
		{
            // Other titles are real categories whose icon loads asynchronously; a failed load
            // shows the loading drawable instead.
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
							ivIcon.setImageDrawable(ContextCompat.getDrawable(CategoryMenuCell2.this.getContext(), R.drawable.loading));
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
		// Uses the default locale; updateSelectedState at the end sets the text colour again
		// whenever the title is non-empty.
		tvText.setText(mGroup.getTitle().toUpperCase());
        if (!isSelected)
		{
			tvText.setTextColor(PlaceCategoryDefinition.getColorForCategory(getContext(), mGroup));
		}
		else
		{
            tvText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_color_white));
		}

		ivGroupIndicator.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.more_arrow_down));
		// Rotating the down arrow by 180 degrees marks an expanded group.
		ivGroupIndicator.setRotation(isExpanded ? 180 : 0);
		// INVISIBLE keeps the arrow's space in the layout when a group has no subcategories.
		ivGroupIndicator.setVisibility(group.hasSubcategories() ? VISIBLE : INVISIBLE);
        this.idInAdapter = idInAdapter;

        // For example a group titled "" leaves tvText empty: the separator shows and
        // updateSelectedState returns before painting.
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
	
	/**
	 * mGroup is cleared, so updateSelectedState colours this child by its own category on a
	 * reused view.
	 */
	public void setDataChild(final PlaceCategoryDefinition child, final long idInAdapter, final boolean isSelected)
	{
		// The arrow is hidden for children, and a null listener also keeps a reused view's arrow
		// from acting on taps.
		mOnGroupIndicatorClickListener = null;
		mChild = child;
		mGroup = null;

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
		// Hidden explicitly because a reused view may have been a separator row before.
		menuSeparator.setVisibility(GONE);

        this.idInAdapter = idInAdapter;
        updateSelectedState(isSelected);
	}
	
	/**
	 * Selected rows take the category colour as background with white text; unselected rows are
	 * white with the category colour as text. Empty text returns first, so separators are left as
	 * they are.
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
	 * Id from the latest bind call.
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

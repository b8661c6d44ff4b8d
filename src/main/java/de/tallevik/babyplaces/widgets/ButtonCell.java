/*
 * Builds a cell from the cell_button layout with a button and an optional label, filled in by one
 * call to personalizeButton. Every constructor runs init first, so the button and label fields are
 * set before personalizeButton can use them; the five-argument constructor does both steps at
 * once.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.tallevik.babyplaces.R;

public class ButtonCell extends LinearLayout
{
	protected Button button;
	protected TextView mLabel;
	
	public ButtonCell(final Context context)
	{
		super(context);
		init();
	}
	
	public ButtonCell(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public ButtonCell(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public ButtonCell(final Context context, final String buttonText, final Drawable buttonBackground, final String labelText, final OnClickListener onClickListener)
	{
		super(context);
		init();
		personalizeButton(buttonText, buttonBackground, labelText, onClickListener);
	}
	
	protected void init()
	{
		// Inflating with attachToRoot true adds the layout's views under this cell, which is why
		// findViewById on this view finds them right after.
		LayoutInflater.from(getContext()).inflate(R.layout.cell_button, this, true);
		setOrientation(LinearLayout.VERTICAL);
		button = findViewById(R.id.button);
		mLabel = findViewById(R.id.label);
	}
	
	public void personalizeButton(final String buttonText, final Drawable buttonBackground, final String labelText, final OnClickListener onClickListener)
	{
		button.setText(buttonText);
		if (buttonBackground != null)
		{
			// If setBackground throws, as on platform levels that lack it, the older
			// setBackgroundDrawable call applies the same drawable instead.
			try
			{
				button.setBackground(buttonBackground);
			}
			catch (Throwable t)
			{
				button.setBackgroundDrawable(buttonBackground);
			}
		}
		button.setOnClickListener(onClickListener);
		// A null or empty label is hidden with GONE, so it takes no space; text it held from an
		// earlier call stays set but unseen.
		if (!TextUtils.isEmpty(labelText))
		{
			mLabel.setText(labelText);
			mLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			mLabel.setVisibility(View.GONE);
		}
	}
}

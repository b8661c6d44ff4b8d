/*
 * A ButtonCell variant with its own layout. The constructors forward to ButtonCell and pass null
 * for the parts they do not take, and the overridden init hook builds the view hierarchy.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import de.tallevik.babyplaces.R;

public class FacebookButtonCell extends ButtonCell {

    public FacebookButtonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FacebookButtonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookButtonCell(Context context, String text, Drawable icon, OnClickListener clickListener) {
        super(context, text, icon, null, clickListener);
    }

    public FacebookButtonCell(Context context, String text, OnClickListener clickListener) {
        super(context, text, null, null, clickListener);
    }

    public FacebookButtonCell(Context context) {
        super(context);
    }

    /**
     * Inflates the Facebook button layout into this view, stacks the children vertically and binds
     * the inherited button field.
     */
    @Override protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_facebook_button, this, true);
        setOrientation(LinearLayout.VERTICAL);

        button = findViewById(R.id.button);
    }}

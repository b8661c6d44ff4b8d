/*
 * A Button whose subclasses choose a font asset for each text style. setTypeface swaps in the
 * cached asset font when a subclass names one and otherwise keeps the typeface passed in.
 */
package de.tallevik.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public abstract class ButtonWithFont extends Button {
    public ButtonWithFont(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public ButtonWithFont(Context context, AttributeSet attrs) { super(context, attrs); }
    public ButtonWithFont(Context context) { super(context); }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // In edit mode, such as a layout preview, assets are not looked up and the given typeface
        // is used as is.
        if (isInEditMode()) {
            super.setTypeface(tf, style);
            return;
        }

        Typeface typefaceByStyle = getTypefaceByStyle(style);
        if(typefaceByStyle != null)
            tf = typefaceByStyle;

        super.setTypeface(tf, style);
    }

    private Typeface getTypefaceByStyle(int style) {
        String assetPath = getTypefaceAssetPathByStyle(style);
        if(assetPath != null)
            return TypeFaceAssetCache.getTypeface(getContext(), assetPath);
        else
            return null;
    }

    protected abstract String getTypefaceAssetPathByStyle(int style);

}

/*
 * A TextView that replaces its typeface with a font asset chosen per style by subclasses and
 * loaded through the shared cache. It also reports size changes to one optional listener.
 * setTypeface tries the subclass's asset first and keeps the passed typeface when there is none.
 * onSizeChanged forwards each new and old size after the framework has handled it.
 */
package de.tallevik.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public abstract class TextViewWithFont extends TextView {
    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangeListener mOnSizeChangeListener;

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public TextViewWithFont(Context context) {
        super(context);
        init();
    }
    private void init() {
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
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


    /**
     * The listener is told only after the superclass has processed the change, and with no
     * listener set nothing extra happens.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangeListener != null)
            mOnSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
    }

    protected abstract String getTypefaceAssetPathByStyle(int style);

    public OnSizeChangeListener getOnSizeChangeListener() {
        return mOnSizeChangeListener;
    }

    /**
     * Only one listener is held, so a new one replaces the old and null removes it.
     */
    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        this.mOnSizeChangeListener = onSizeChangeListener;
    }
}

/*
 * Text view that maps app and style to a font asset path. It uses Montserrat Regular in the Baby
 * Places app whatever the style; otherwise Ubuntu Bold for bold and Ubuntu Regular for other
 * styles.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.widgets.font.TextViewWithFont;

public class TextViewMontserrat extends TextViewWithFont {
    public TextViewMontserrat(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewMontserrat(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewMontserrat(final Context context) {
        super(context);
    }

    /**
     * The style argument is only looked at outside the Baby Places app, and only an exact
     * Typeface.BOLD picks the bold file.
     */
    @Override
    protected String getTypefaceAssetPathByStyle(int style) {
        if(BabyPlacesApplication.getInstance().isBabyPlacesApp()) {
            return "fonts/Montserrat-Regular.ttf";
        }else{
            if(style == Typeface.BOLD) {
                return "fonts/Ubuntu-Bold.ttf";
            }else{
                return "fonts/Ubuntu-Regular.ttf";
            }
        }
    }
}

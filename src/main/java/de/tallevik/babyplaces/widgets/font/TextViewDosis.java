/*
 * Text view that returns a font path per style. It uses Dosis Regular in the Baby Places app for
 * all styles; elsewhere it uses Ubuntu Bold for bold or Ubuntu Regular for the rest.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.widgets.font.TextViewWithFont;

public class TextViewDosis extends TextViewWithFont {
    public TextViewDosis(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewDosis(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewDosis(final Context context) {
        super(context);
    }

    /**
     * The app check comes first, so in the Baby Places app even bold text gets the single regular
     * Dosis file.
     */
    @Override
    protected String getTypefaceAssetPathByStyle(int style) {
        if(BabyPlacesApplication.getInstance().isBabyPlacesApp()) {
            return "fonts/Dosis-Regular.ttf";
        }else{
            if(style == Typeface.BOLD) {
                return "fonts/Ubuntu-Bold.ttf";
            }else{
                return "fonts/Ubuntu-Regular.ttf";
            }
        }
    }
}

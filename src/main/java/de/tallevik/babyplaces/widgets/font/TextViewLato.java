/*
 * Text view selecting a font asset path from the app and the style. It uses Lato Regular for any
 * style in the Baby Places app; otherwise Ubuntu Bold for bold text and Ubuntu Regular for
 * everything else.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.widgets.font.TextViewWithFont;

public class TextViewLato extends TextViewWithFont {
    public TextViewLato(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewLato(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewLato(final Context context) {
        super(context);
    }

    /**
     * Combined styles do not count as bold here, so BOLD_ITALIC outside the Baby Places app
     * returns Ubuntu Regular.
     */
    @Override
    protected String getTypefaceAssetPathByStyle(int style) {
        if(BabyPlacesApplication.getInstance().isBabyPlacesApp()) {
            return "fonts/Lato-Regular.ttf";
        }else{
            if(style == Typeface.BOLD) {
                return "fonts/Ubuntu-Bold.ttf";
            }else{
                return "fonts/Ubuntu-Regular.ttf";
            }
        }
    }
}

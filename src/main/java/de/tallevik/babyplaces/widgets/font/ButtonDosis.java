/*
 * Button whose font file depends on the app and the text style. In the Baby Places app it is Dosis
 * Regular for every style; otherwise it is Ubuntu Bold for bold text and Ubuntu Regular for
 * anything else.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.widgets.font.ButtonWithFont;

public class ButtonDosis extends ButtonWithFont {
    public ButtonDosis(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonDosis(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonDosis(final Context context) {
        super(context);
    }

    /**
     * Only a style equal to Typeface.BOLD picks the bold file, so BOLD_ITALIC or ITALIC get Ubuntu
     * Regular.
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

/*
 * Button that supplies a font asset path by app and text style. It uses Montserrat Regular in the
 * Baby Places app regardless of style, and in other apps Ubuntu Bold for bold text or Ubuntu
 * Regular for everything else.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.widgets.font.ButtonWithFont;

public class ButtonMontserrat extends ButtonWithFont {
    public ButtonMontserrat(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonMontserrat(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonMontserrat(final Context context) {
        super(context);
    }

    /**
     * Outside the Baby Places app, style 1 (BOLD) returns the Ubuntu bold file, and style 0 or 2
     * returns the regular one.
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

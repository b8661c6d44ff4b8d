/*
 * Button that resolves its font by app and style. The Baby Places app always gets Lato Regular,
 * whatever the style, while other apps get Ubuntu Bold for bold and Ubuntu Regular otherwise.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.widgets.font.ButtonWithFont;

public class ButtonLato extends ButtonWithFont {
    public ButtonLato(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonLato(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonLato(final Context context) {
        super(context);
    }

    /**
     * Style is compared for equality with Typeface.BOLD, so combined styles such as BOLD_ITALIC
     * map to Ubuntu Regular.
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

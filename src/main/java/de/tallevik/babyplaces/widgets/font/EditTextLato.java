/*
 * Edit text field choosing its font asset by app and style. It uses Lato Regular in the Baby
 * Places app with the style ignored; otherwise Ubuntu Bold for bold and Ubuntu Regular for any
 * other style.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.widgets.font.EditTextWithFont;

public class EditTextLato extends EditTextWithFont {
    public EditTextLato(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextLato(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextLato(final Context context) {
        super(context);
    }

    /**
     * Only the exact BOLD value (1) reaches the bold file; NORMAL (0), ITALIC (2) and BOLD_ITALIC
     * (3) all return Ubuntu Regular.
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

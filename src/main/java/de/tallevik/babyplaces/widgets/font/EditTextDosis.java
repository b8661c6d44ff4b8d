/*
 * Editable text field whose font path comes from the app and the style. It uses Dosis Regular
 * throughout the Baby Places app; otherwise it uses Ubuntu Bold when the style is bold and Ubuntu
 * Regular in all other cases.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.widgets.font.EditTextWithFont;

public class EditTextDosis extends EditTextWithFont {
    public EditTextDosis(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextDosis(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDosis(final Context context) {
        super(context);
    }

    /**
     * Italic and bold-italic styles are not matched, so outside the Baby Places app they use
     * Ubuntu Regular.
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

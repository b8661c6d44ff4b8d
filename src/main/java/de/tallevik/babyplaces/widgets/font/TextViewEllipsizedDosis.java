/*
 * Ellipsizing text view that replaces any typeface set on it with a font from TypeFaceAssetCache,
 * picked by app and style. It uses Dosis Regular in the Baby Places app; otherwise Ubuntu Bold for
 * bold and Ubuntu Regular for other styles.
 */
package de.tallevik.babyplaces.widgets.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.utils.EllipsizingTextView;
import de.tallevik.widgets.font.TypeFaceAssetCache;

public class TextViewEllipsizedDosis extends EllipsizingTextView {
    public TextViewEllipsizedDosis(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewEllipsizedDosis(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEllipsizedDosis(Context context) {
        super(context);
    }

    /**
     * Uses the cached asset font when one comes back and otherwise keeps the caller's tf. The
     * style is still passed on, so the platform can fake bold or italic that the chosen file
     * lacks.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        Typeface fontTypeFace = getTypefaceByStyle(style);
        super.setTypeface(fontTypeFace != null ? fontTypeFace : tf, style);
    }

    private Typeface getTypefaceByStyle(int style) {
        String assetLocation = getTypefaceAssetPathByStyle(style);
        return TypeFaceAssetCache.getTypeface(getContext(), assetLocation);
    }

    private String getTypefaceAssetPathByStyle(int style) {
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

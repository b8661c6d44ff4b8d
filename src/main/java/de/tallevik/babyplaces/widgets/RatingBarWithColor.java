/*
 * A rating bar that starts with half-star steps and can tint its filled stars in one color.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.graphics.drawable.DrawableCompat;

public class RatingBarWithColor extends AppCompatRatingBar {
    public RatingBarWithColor(Context context) {
        super(context);
        init();
    }

    public RatingBarWithColor(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RatingBarWithColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setStepSize(0.5f);
    }

    public void setColor(int color) {
        // Layer 2 of the star drawable is the progress layer, the filled stars. Lollipop and later
        // use a tint; older versions mutate the layer first so the color filter does not change
        // drawables shared with other bars. Setting the drawable again makes the bar use the
        // changed layers.
        LayerDrawable stars = (LayerDrawable) getProgressDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(stars.getDrawable(2), color);
        }
        else {
            stars.getDrawable(2).mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        setProgressDrawable(stars);
    }
}

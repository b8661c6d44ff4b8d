package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * Bottom drawer holding the place lists; opens and closes animated.
 */
public class PlaceListSlidingDrawer extends SlidingDrawer {

    public PlaceListSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openCustom() {
        animateOpen();
    }

    public void closeCustom() {
        animateClose();
    }
}

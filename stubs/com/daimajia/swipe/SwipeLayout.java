// Replacement for the daimajia SwipeLayout: a FrameLayout with the bottom view (first child) under
// the surface view (last child). There is no swipe gesture, so there is nothing to switch on or
// off; close() puts the surface back over the bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
    }

    public void close() {
        View surface = getChildAt(getChildCount() - 1);
        if (surface != null) {
            surface.setTranslationX(0);
            surface.setTranslationY(0);
        }
    }
}

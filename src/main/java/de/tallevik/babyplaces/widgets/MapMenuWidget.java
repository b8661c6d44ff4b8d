/*
 * A map toolbar of six check boxes. One internal listener filters their clicks before it tells an
 * optional external listener. Map, satellite and list form a mode group that keeps one box
 * selected, search acts as a push button, and compass and add-place report every toggle. A hint
 * popup can be shown above the add-place box; it waits for layout and, if the view has no window
 * yet, for onAttachedToWindow, and it is dismissed when the view leaves the window.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.utils.LogWrapper;

public class MapMenuWidget extends LinearLayout {

    View.OnClickListener externalOnButtonClickListener;

    CheckBox search;
    CheckBox compass;
    CheckBox map;
    CheckBox satellite;
    CheckBox list;
    CheckBox addPlace;

    private AddPlacePopup popup;
    /**
     * Set when the popup was asked for before the view had a window; onAttachedToWindow clears it
     * and tries again.
     */
    private boolean showPopupAfterAttach;

    public MapMenuWidget(Context context) {
        super(context);
        init();
    }

    public MapMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapMenuWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        externalOnButtonClickListener = listener;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_map_menu, this);

        search = findViewById(R.id.btn_mapmenu_search);
        compass = findViewById(R.id.btn_mapmenu_compass);
        map = findViewById(R.id.btn_mapmenu_map);
        satellite = findViewById(R.id.btn_mapmenu_sattelite);
        list = findViewById(R.id.btn_mapmenu_list);
        addPlace = findViewById(R.id.btn_mapmenu_addplace);

        search.setOnClickListener(internalOnButtonClickListener);
        compass.setOnClickListener(internalOnButtonClickListener);
        map.setOnClickListener(internalOnButtonClickListener);
        satellite.setOnClickListener(internalOnButtonClickListener);
        list.setOnClickListener(internalOnButtonClickListener);
        addPlace.setOnClickListener(internalOnButtonClickListener);

        // Map mode is the first selection; setChecked does not fire the click listener, so nothing
        // is reported.
        map.setChecked(true);
    }

    OnClickListener internalOnButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                CheckBox clickedButton = (CheckBox) v;
                int clickedViewId = v.getId();
                ViewGroup parentViewGroup = (ViewGroup)v.getParent();
                // Mode boxes: a click that checks one unchecks every other CheckBox in the same
                // parent and reports it. A click on the box that is already selected has just
                // unchecked it, so it is checked again and nothing is reported.
                if ((clickedViewId == R.id.btn_mapmenu_list) || (clickedViewId == R.id.btn_mapmenu_map) ||  (clickedViewId == R.id.btn_mapmenu_sattelite)) {
                    if (clickedButton.isChecked()) {
                        LogWrapper.d("menu", "checkbox for " + clickedViewId + "; state = " + clickedButton.isChecked());
                        for (int x = 0; x < parentViewGroup.getChildCount(); x++) {
                            View childView = parentViewGroup.getChildAt(x);
                            if (childView instanceof CheckBox) {
                                if (childView != v) {
                                    ((CheckBox)childView).setChecked(false);
                                }
                            }
                        }
                        callExternalListener(v);
                    }
                    else {
                        clickedButton.setChecked(true);
                    }
                }
                else if (clickedViewId == R.id.btn_mapmenu_search) {
                    // A click toggles search to checked; it is reset at once and reported. A click
                    // while it is already checked only unchecks it.
                    if (clickedButton.isChecked()) {
                        clickedButton.setChecked(false);
                        callExternalListener(v);
                    }
                }
                else {
                    // Compass, add-place and any other box report each click with the box's new
                    // checked state.
                    callExternalListener(v);
                }
            }
        }
    };

    private void callExternalListener(View v) {
        if (externalOnButtonClickListener != null) {
            externalOnButtonClickListener.onClick(v);
        }
    }

    /**
     * Sets the boxes directly, outside the click listener, so the external listener is not told.
     */
    public void switchToMapMode() {
        map.setChecked(true);
        satellite.setChecked(false);
        list.setChecked(false);
    }

    public void switchButtonStatusForAddingPlace(boolean enabled) {
        list.setEnabled(enabled);
        if (enabled) {
            addPlace.setChecked(false);
        }
    }

    /**
     * performClick runs the internal listener, so the external listener hears of the change as it
     * would a user click; nothing happens when the box is already in the wanted state.
     */
    public void enableCompassButton() {
        if (!compass.isChecked()) {
            compass.performClick();
        }
    }

    public void disableCompassButton() {
        if (compass.isChecked()) {
            compass.performClick();
        }
    }

    public boolean isCompassButtonChecked() {
        return compass.isChecked();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (showPopupAfterAttach) {
            showPopupAfterAttach = false;
            fireAddPlacePopup();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The hint popup must not outlive the window it is anchored to.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Waits for the next global layout so the add-place box has a size and screen position; the
     * layout listener removes itself so it runs once.
     */
    public void fireAddPlacePopup() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (getWindowToken() == null) {
                    showPopupAfterAttach = true;
                }
                else {
                    if (popup == null) {
                        // Created once with the application context and reused for later requests.
                        popup = new AddPlacePopup(getContext().getApplicationContext());
                    }
                    popup.showAboveView(addPlace);
                }
            }
        });
    }



    static class AddPlacePopup extends PopupWindow {

        private final int popupArrowRightOffset;
        private Context context;

        public AddPlacePopup(Context context) {
            super(context.getApplicationContext());
            this.context = context;
            popupArrowRightOffset = context.getResources().getDimensionPixelOffset(R.dimen.add_place_hint_offset_pin_right);

            setTouchable(true);
            setFocusable(true);
            setOutsideTouchable(true);

            setTouchInterceptor(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    LogWrapper.d("touch", "AddPlacePopup.OnTouchListener: view = " + v + "; event = " + event.toString());
                    // Consumes a touch outside the popup and dismisses it; other events go on to
                    // normal handling.
                    if(event.getAction()==MotionEvent.ACTION_OUTSIDE)
                    {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(false);

            View view = View.inflate(context, R.layout.popup_add_place_hint, null);
            setContentView(view);
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        }

        public void showAboveView(View anchor) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size
            // before it is shown.
            getContentView().measure(0, 0);

            int y = location[1] - getContentView().getMeasuredHeight();
            // Puts the right edge popupArrowRightOffset pixels right of the anchor center; the
            // added 0.5 rounds the cast. Example: anchor x 600, width 100, content width 300,
            // offset 40 gives 390.5, so x = 390 and the right edge is at 690.
            int x = (int)(location[0] + anchor.getMeasuredWidth() * 0.5 - getContentView().getMeasuredWidth() + popupArrowRightOffset + 0.5);
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }

        /**
         * Sizes the given popup to wrap the text as tv draws it. The width is the widest laid-out
         * line, rounded up, plus tv's horizontal padding; the height is the layout height plus
         * tv's vertical padding.
         */
        public void chooseSize(PopupWindow popup, CharSequence text, TextView tv) {
            int padding = tv.getPaddingLeft() + tv.getPaddingRight();
            int popupWidth = getWidth() - padding;

            // Falls back to 200 pixels when the width is negative, as with WRAP_CONTENT (-2): -2
            // minus 20 of padding gives -22.
            if ( popupWidth < 0 ) popupWidth = 200;
            Layout l = new StaticLayout( text, tv.getPaint(), popupWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0, true);

            float max = 0;
            for (int i = 0; i < l.getLineCount(); i ++)
                max = Math.max(max, l.getLineWidth(i));

            popup.setWidth( padding + (int)Math.ceil(max) );
            popup.setHeight( tv.getPaddingTop() + tv.getPaddingBottom() + l.getHeight() );
        }

    }
}

/*
 * Turns vertical drags on a view into movement of a wave panel by changing the top margin of a
 * RelativeLayout child between MIN_MARGIN and maxMarginTop, and shows or hides a banner and an
 * image slider along the way. The context-taking constructor fetches those views and bounds from
 * the application singleton, builds one shared 200 ms ValueAnimator and registers itself on the
 * given view. onTouch records the gesture start on DOWN and lets the panel follow the finger on
 * MOVE. On UP or CANCEL it hands the distance to shouldMove, which either animates to a bound or
 * restores the start state. moveToTop and moveToBottom drive the same animator from code, and an
 * optional ListViewManager is switched between scroll and touch handling depending on the bound
 * reached.
 */
package de.tallevik.babyplaces.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.app.BabyPlacesApplication;

public class DetailWaveTouchListener implements View.OnTouchListener {


    /**
     * Its layout params are cast to RelativeLayout.LayoutParams everywhere, so this view must sit
     * in a RelativeLayout.
     */
    private ViewGroup waveRoot;
    /**
     * Gesture start in the touched view's coordinates; it stays 0 until a DOWN or first MOVE sets
     * it and is not cleared on UP.
     */
    private int yDown = 0;
    private int maxMarginTop;
    private View imgSlider;
    private ListViewManager mListViewManager;

    /**
     * Static and overwritten by each context-taking constructor, so all instances share the last
     * loaded dimension as the lower margin bound.
     */
    public static int MIN_MARGIN;

    /**
     * Margin captured when the gesture began; the tap branch of shouldMove restores it, and its
     * final step picks the list mode from it.
     */
    private int currentTopMargin;

    private boolean sliderEnableState = true;


    private ValueAnimator animation;

    /**
     * Target of the current animation or drag; both animator listeners read it to decide which
     * frames to apply and which list mode to set.
     */
    private int waveMarginToSet;

    /**
     * Slider visibility applied when the animation ends; if true the slider is also shown as soon
     * as it starts.
     */
    private boolean imageSliderVisibility;

    /**
     * Set false at each MOVE, then true once that MOVE stays within the 10px threshold or moves
     * the panel; a gesture with no MOVE keeps the previous gesture's value.
     */
    private boolean waveMovedBefore;

    /**
     * Only creates the animator; bounds, views and listeners stay unset and the instance is not
     * registered on any view.
     */
    public DetailWaveTouchListener() {
        animation = new ValueAnimator();
    }

    public DetailWaveTouchListener(final Context context, View v) {
        animation = new ValueAnimator();
        MIN_MARGIN = (int) context.getResources().getDimension(R.dimen.wave_margin_top);
        this.waveRoot = BabyPlacesApplication.getInstance().getImageView();
        this.maxMarginTop = BabyPlacesApplication.getInstance().getMaxValue();
        this.imgSlider = BabyPlacesApplication.getInstance().getImageSliderView();

        animation.setDuration(200);
        // A frame is applied only while the target is one of the two bounds and the frame moves
        // the margin toward it, so the panel never steps back; a target strictly between the
        // bounds leaves the margin unchanged.
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) waveRoot.getLayoutParams();
                int animatedValue = (Integer) animation.getAnimatedValue();
                if ((waveMarginToSet == maxMarginTop && animatedValue >= relParams.topMargin) || (waveMarginToSet == MIN_MARGIN && animatedValue <= relParams.topMargin)) {
                    relParams.topMargin = animatedValue;
                    waveRoot.setLayoutParams(relParams);
                }
            }
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (imageSliderVisibility) {
                    enableDisableTouch(imgSlider, true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                enableDisableTouch(imgSlider, imageSliderVisibility);
                if (mListViewManager != null) {
                    // Reaching the top switches the list to scroll handling, reaching the bottom
                    // to touch handling; other targets change nothing.
                    if (waveMarginToSet == MIN_MARGIN) {
                        mListViewManager.setOnScrollListener();
                    } else if (waveMarginToSet == maxMarginTop) {
                        mListViewManager.setOnTouchListener();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        v.setOnTouchListener(this);
    }

    /**
     * Optional; the tap branch in shouldMove is only taken while this is null, and all mode
     * switches are skipped.
     */
    public void setListViewListener(ListViewManager lm) {
        this.mListViewManager = lm;
    }

    /**
     * cancelled is true for ACTION_CANCEL; a cancel never counts as a tap, so it always takes the
     * directional branch.
     */
    private void shouldMove(int yMove, int yNew, boolean cancelled) {
        ViewGroup bannerView = BabyPlacesApplication.getInstance().getBannerView();
        boolean moveDown = true;
        // Equal positions count as downward.
        if (yNew >= yDown) {
            moveDown = true;
        } else {
            moveDown = false;
        }


        //Ausgangszusatnd wiederherstellen
        if (Math.abs(yMove) <= 5 && !cancelled && mListViewManager == null) {
            if (waveMovedBefore) {
                waveMarginToSet = currentTopMargin;
                imageSliderVisibility = sliderEnableState;
                animation.setIntValues(waveMarginToSet);
                animation.start();
            }
        } else {

            //Nach unten bewegen
            if (moveDown) {
                imageSliderVisibility = true;
                //liste bewegen
                if (bannerView != null && bannerView.getVisibility() == View.GONE) {
                    waveMarginToSet = MIN_MARGIN;
                    animation.setIntValues(waveMarginToSet);
                    animation.start();
                    createAnimationTranslate(View.VISIBLE, bannerView);
                    bannerView.setVisibility(View.VISIBLE);
                } else {
                    //bild bewegen
                    RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) waveRoot.getLayoutParams();
                    if (relParams.topMargin < maxMarginTop) {
                        waveMarginToSet = maxMarginTop;
                        animation.setIntValues(waveMarginToSet);
                        animation.start();
                    }
                }

            } else {
                //Nach oben bewegen
                imageSliderVisibility = false;
                //bild bewegen
                RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) waveRoot.getLayoutParams();
                // Upward first sends the panel to the top; only when it is already there does a
                // further upward release hide the banner.
                if (relParams.topMargin > (MIN_MARGIN)) {
                    waveMarginToSet = MIN_MARGIN;
                    animation.setIntValues(waveMarginToSet);
                    animation.start();
                } else if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
                    //liste bewegen
                    createAnimationTranslate(View.GONE, bannerView);
                    bannerView.setVisibility(View.GONE);
                }


            }
        }
        // Uses the margin from the start of the gesture, not the animation target.
        if (currentTopMargin == MIN_MARGIN) {
            if (mListViewManager != null) {
                mListViewManager.setOnScrollListener();
            }
        } else if (currentTopMargin == maxMarginTop) {
            if (mListViewManager != null) {
                mListViewManager.setOnTouchListener();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int yNew = (int) event.getY();
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                yDown = (int) event.getY();
                sliderEnableState = (imgSlider.getVisibility() == View.VISIBLE);
                currentTopMargin = ((RelativeLayout.LayoutParams) waveRoot.getLayoutParams()).topMargin;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                int yMove = yNew - yDown;
                shouldMove(yMove, yNew, action == MotionEvent.ACTION_CANCEL);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                waveMovedBefore = false;
                //initial
                if (yDown == 0) {
                    yDown = (int) event.getY();
                    currentTopMargin = ((RelativeLayout.LayoutParams) waveRoot.getLayoutParams()).topMargin;
                }

                boolean moveDown = false;
                if (yNew >= yDown) {
                    moveDown = true;
                }

                // only follow the finger after a minimal movement
                if (Math.abs(yNew - yDown) > 10) {
                    int topMargin = ((RelativeLayout.LayoutParams) waveRoot.getLayoutParams()).topMargin;
                    // At a bound in the drag direction the event is returned unconsumed.
                    if ((moveDown && topMargin >= maxMarginTop) || (!moveDown && topMargin <= MIN_MARGIN)) {
                        return false;
                    }
                    // The offset is measured from yDown, not the previous event, and added to the
                    // margin set by earlier moves: yDown 100, margin 200, then MOVEs at y 115 and
                    // 120 give margins 215 and 235.
                    int diff = (yNew - yDown);
                    int newTopMargin = diff + topMargin;
                    RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) waveRoot.getLayoutParams();

                    // A step that would cross either bound is dropped whole rather than clamped.
                    if (newTopMargin >= MIN_MARGIN && newTopMargin <= maxMarginTop && ((moveDown && newTopMargin <= maxMarginTop) || (!moveDown && newTopMargin >= MIN_MARGIN))) {

                        enableDisableTouch(imgSlider, true);
                        waveMovedBefore = true;

                        relParams.topMargin = newTopMargin;
                        waveMarginToSet = newTopMargin;
                        waveRoot.setLayoutParams(relParams);
                    }
                } else {
                    waveMovedBefore = true;
                }
                break;
        }
        return true;
    }

    /**
     * Only sets visibility: VISIBLE for true, GONE for false.
     */
    private void enableDisableTouch(View imgSlider, boolean visibilityIsEnabled) {
        imgSlider.setVisibility(visibilityIsEnabled ? View.VISIBLE : View.GONE);
    }

    public void moveToTop() {
        ViewGroup bannerView = BabyPlacesApplication.getInstance().getBannerView();
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) waveRoot.getLayoutParams();
        if (relParams.topMargin != MIN_MARGIN) {
            waveMarginToSet = MIN_MARGIN;
            imageSliderVisibility = false;
            animation.setIntValues(waveMarginToSet);
            animation.start();
            if (mListViewManager != null) {
                // Touch mode is set now; when the animation ends at MIN_MARGIN the end listener
                // switches to scroll mode.
                mListViewManager.setOnTouchListener();
            }
        } else if (bannerView != null) {
            createAnimationTranslate(View.GONE, bannerView);
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the call revealed a hidden banner instead of moving the panel.
     */
    public boolean moveToBottom() {
        ViewGroup bannerView = BabyPlacesApplication.getInstance().getBannerView();
        if (bannerView != null && bannerView.getVisibility() == View.GONE) {
            createAnimationTranslate(View.VISIBLE, bannerView);
            bannerView.setVisibility(View.VISIBLE);
            return true;
        } else {
            //bild bewegen
            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) waveRoot.getLayoutParams();
            if (relParams.topMargin != maxMarginTop) {
                waveMarginToSet = maxMarginTop;
                imageSliderVisibility = true;
                animation.setIntValues(waveMarginToSet);
                animation.start();
                if (mListViewManager != null) {
                    mListViewManager.setOnTouchListener();
                }
            }
            return false;
        }
    }

    /**
     * Only View.VISIBLE slides down by the banner height; any other value slides up. The animation
     * is built but not started here.
     */
    private TranslateAnimation createAnimationTranslate(int visibility, ViewGroup bannerView) {
        TranslateAnimation animate = null;
        if (visibility == View.VISIBLE) {
            animate = new TranslateAnimation(0, 0, 0, bannerView.getHeight());
        } else {
            animate = new TranslateAnimation(0, 0, 0, -bannerView.getHeight());
        }
        animate.setDuration(100);
        animate.setFillAfter(true);
        return animate;
    }

    /**
     * Exact comparison, so a panel dragged to a pixel short of MIN_MARGIN counts as not on top.
     */
    public boolean isViewOnTop() {
        return (((RelativeLayout.LayoutParams) waveRoot.getLayoutParams()).topMargin == MIN_MARGIN);
    }

    /**
     * Callbacks used to switch an attached list between scroll handling (panel at top) and touch
     * handling (panel at bottom).
     */
    public interface ListViewManager {
        public void setOnScrollListener();

        public void setOnTouchListener();
    }
}

/*
 * Lets a DetailWaveTouchListener share a list or scroll view with native scrolling. The detector
 * calls back through ListViewManager: setOnTouchListener hands touches to the detector, while
 * setOnScrollListener lets the content scroll and moves the panel to top or bottom only at the
 * scroll limits. The touch and scroll listeners installed here share yDown, yUp, reachTop and
 * canMoveToBottom, so one listener records a gesture's direction and another judges it. Views
 * other than ListView and ScrollView stay with the detector in both modes.
 */
package de.tallevik.babyplaces.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

public class DetailListViewHelper implements DetailWaveTouchListener.ListViewManager {

    private View mListView;
    private DetailWaveTouchListener mListViewDetector;
    private Context mContext;
    private boolean canMoveToBottom = false;
    private float yDown;
    private float yUp;
    private boolean reachTop = false;

    public DetailListViewHelper(Context context, View listView) {
        this.mListView = listView;
        mContext = context;
        init();
    }

    /**
     * The detector starts as the view's touch listener, so it gets touches until it calls
     * setOnScrollListener.
     */
    private void init() {
        mListViewDetector = new DetailWaveTouchListener(mContext, mListView);
        mListViewDetector.setListViewListener(this);
        mListView.setOnTouchListener(mListViewDetector);
    }

    @Override
    public void setOnTouchListener() {
        // Removing the scroll listener stops the list from triggering moveToBottom while the
        // detector owns touches.
        if (mListView instanceof ListView) {
            ((ListView) mListView).setOnScrollListener(null);
        }
        mListView.setOnTouchListener(mListViewDetector);
    }

    @Override
    public void setOnScrollListener() {
        // Each switch to scroll mode starts over, so the next move to bottom again needs two idle
        // stops at the top.
        canMoveToBottom = false;
        if (mListView instanceof ListView) {
            // An empty ListView is left with its current touch listener.
            if (((ListView) mListView).getCount() != 0) {
                mListView.setOnTouchListener(null);
                // The fit check runs later from the view's queue rather than at once; until then
                // the list has no touch listener.
                mListView.post(fitsOnScreen);
            }
        } else if (mListView instanceof ScrollView) {
            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            yDown = event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // yDown starts at 0, so a move seen without a prior down takes its
                            // position as the start.
                            if (yDown == 0) {
                                yDown = event.getRawY();
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            yUp = event.getRawY();
                            // Raw Y shrinks as the finger goes up, e.g. down at 800 and up at 300
                            // counts as moving up; equal values count as up too.
                            boolean movingUp = yDown >= yUp;
                            // An upward gesture moves to top; a downward one moves to bottom only
                            // when the ScrollView is at scroll position 0.
                            if (movingUp) {
                                mListViewDetector.moveToTop();
                            } else if (((ScrollView) mListView).getScrollY() == 0) {
                                mListViewDetector.moveToBottom();
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event to the view, so it still scrolls normally.
                    return false;
                }

            });
        } else {
            // anything that is not ListView or ScrollView
            mListView.setOnTouchListener(mListViewDetector);
        }
    }

    Runnable fitsOnScreen = new Runnable() {
        public void run() {
            // Reach the end of list
            int lastP = ((ListView) mListView).getLastVisiblePosition();
            // Check if the last item is visible and all items fit on screen
            if (lastP == ((ListView) mListView).getCount() - 1
                    && ((ListView) mListView).getChildAt(lastP) != null
                    && ((ListView) mListView).getChildAt(lastP).getBottom() <= mListView
                    .getHeight()) {
                // The items fits on screen => detect swipe up or down (move
                // to top or bottom)
                mListView.setOnTouchListener(mListViewDetector);
            } else {
                // The items do not fit on the screen => track the touch
                // direction and move to bottom when the list rests at its top
                mListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                yDown = event.getRawY();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                if (yDown == 0) {
                                    yDown = event.getRawY();
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                // This listener only records the gesture; the scroll listener
                                // below decides what to do with it.
                                yUp = event.getRawY();
                                break;

                            default:
                                break;
                        }

                        return false;
                    }
                });

                ((ListView) mListView).setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        boolean movingUp = yDown >= yUp;
                        // Acts only when scrolling stops at the top after a downward gesture; the
                        // first such stop only sets canMoveToBottom, and the second calls
                        // moveToBottom and keeps its result as the new flag.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !movingUp
                                && reachTop) {
                            if (canMoveToBottom) {
                                canMoveToBottom = mListViewDetector.moveToBottom();
                            } else {
                                canMoveToBottom = true;
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // reachTop becomes true only when the first item is shown with its top at
                        // 0 or no child exists; e.g. a first item at top -20 leaves it false.
                        reachTop = false;

                        if (firstVisibleItem == 0) {
                            View firstChild = ((ListView) mListView).getChildAt(0);
                            int topY = 0;
                            if (firstChild != null) {
                                topY = firstChild.getTop();
                            }
                            if (topY == 0) {
                                reachTop = true;
                            }
                        }
                    }

                });
            }
        }
    };

}

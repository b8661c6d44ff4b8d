package de.tallevik.babyplaces.widgets;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     */
    void setCurrentItem(int item);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     */
    void setCurrentItem(int item, boolean smoothScroll);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * @param position          position to set
     * @param smoothScroll      scroll to the new position
     * @param alwaysInvokeEvent always invoke page change event (even if position not changed)
     */
    void setCurrentItem(int position, boolean smoothScroll, boolean alwaysInvokeEvent);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

    /**
     * Called when swipe is enabled / disabled inside ViewPager.
     *
     * @param enabled "true" if swipe is enabled, "false" otherwise.
     */
    void setSwipeEnabled(boolean enabled);

    /**
     * Is swipe inside ViewPager is enabled.
     *
     * @return "true" if swipe is enabled, "false" otherwise.
     */
    boolean getSwipeEnabled();

    /**
     * Set or disable current item forward change by swipe gesture.
     *
     * @param enabled flag for current item change swipe gesture.
     */
    void setCurrentItemChangeForwardEnabled(boolean enabled);

    /**
     * Return whether current item forward change by swipe gesture is enabled or not.
     *
     * @return  flag for current item change swipe gesture.
     */
    boolean getCurrentItemChangeForwardEnabled();

    /**
     * Set or disable current item backward change by swipe gesture.
     *
     * @param enabled flag for current item change swipe gesture.
     */
    void setCurrentItemChangeBackwardEnabled(boolean enabled);

    /**
     * Return whether current item backward change by swipe gesture is enabled or not.
     *
     * @return  flag for current item change swipe gesture.
     */
    boolean getCurrentItemChangeBackwardEnabled();
}

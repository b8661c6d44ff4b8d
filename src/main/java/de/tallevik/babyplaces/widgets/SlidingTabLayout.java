/*
 * Keeps a horizontal strip of tab TextViews in step with a ViewPager. setViewPager moves the
 * data-set observer to the pager's current adapter and hooks page selection. populateTabStrip
 * clears and rebuilds every tab from the adapter. selectTab marks one tab selected, which
 * TabStrip.onDraw turns into an underline, and then scrolls to it. A tap only calls
 * viewPager.setCurrentItem, so the page-change listener, not the click, selects the tab.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager, one TextView per page titled by the adapter's getPageTitle. A tap
 * selects the page; the selected tab is underlined and scrolled into view. The tabs are rebuilt
 * when the adapter reports a data change, so changed titles show up.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private final float density;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * The adapter the observer is registered with, kept so it can be unregistered when another
     * pager is bound.
     */
    private PagerAdapter observedAdapter;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when its tabs are narrower, which
        // evenly weighted tabs need.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Read only while tabs are built, so a change shows at the next setViewPager call or adapter
     * change.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
        }
        this.viewPager = viewPager;
        // The adapter is taken once here for observing; populateTabStrip reads the pager's adapter
        // anew on every rebuild.
        observedAdapter = viewPager.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(adapterObserver);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        populateTabStrip();
    }

    private void populateTabStrip() {
        // Rebuilding from scratch drops the old tabs with their click listeners, so the selection
        // has to be set again at the end.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = (int) (16 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            if (distributeEvenly) {
                // A width of 0 with weight 1 shares the strip's width equally among all tabs.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // New TextViews start unselected, so this restores the underline after every rebuild.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.invalidate();
        // A position outside the strip, such as 0 of an empty strip, gives null and skips the
        // scroll.
        final View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Posted so the tab has its place in the row before scrolling to it.
            post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls so the selected tab's left edge sits at the view's left, within the
                    // scroll range.
                    smoothScrollTo(selected.getLeft(), 0);
                }
            });
        }
    }

    /**
     * The horizontal row of tabs; draws a bar under the selected tab.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw unless this is cleared, and the underline is drawn there.
            setWillNotDraw(false);
            indicatorPaint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (tab.isSelected()) {
                    // A bar 3 dp tall along the strip's bottom, from the selected tab's left edge
                    // to its right edge.
                    canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), indicatorPaint);
                }
            }
        }
    }
}

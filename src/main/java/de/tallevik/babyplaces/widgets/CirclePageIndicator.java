/*
 * Draws one dot per adapter page, centred horizontally, and fills the dot of the page last
 * selected. setViewPager binds a pager and registers a page-change listener that stores the
 * selected position and redraws. Measuring and drawing both read the adapter's count at that
 * moment, so no dots show until a pager with an adapter is bound.
 */
package de.tallevik.babyplaces.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots, one per page of the bound ViewPager; the current page's dot is filled.
 */
public class CirclePageIndicator extends View {

    private final float radius;
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius is 3 dp in pixels; on a density-2 screen this is 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float gap = 3 * radius;
        // Centres the row of dot centres. With 3 pages, radius 6 (gap 18) and width 100, the first
        // centre is (100 - 2 * 18) / 2 = 32, then 50 and 68.
        float left = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, cy, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Each dot is given three radii of width, the same as the gap between centres; the height
        // is one diameter plus a pixel.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * radius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // Starts from the pager's current page, since onPageSelected reports only later changes.
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }
}

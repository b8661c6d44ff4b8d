/*
 * Supplies the seven pages of an introductory tour to a ViewPager. Each page is a layout from
 * PAGE_IDS, inflated into a ScrollView that fills the viewport, built once per position and reused
 * from a sparse array cache. Only the last page's button is wired, and it asks the listener to
 * close the tour.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;

import de.tallevik.babyplaces.R;

public class AppTourPagerAdapter extends PagerAdapter {
    private static final int PAGES_COUNT = 7;
    SparseArrayCompat<View> pages = new SparseArrayCompat<>(PAGES_COUNT);
    private final Context context;
    final LayoutInflater inflater;
    private ITourListener mListener;

    public interface ITourListener {
        void onCloseTour();
    }

    /**
     * One layout per position. Its length must match PAGES_COUNT, because getCount returns that
     * constant and instantiateItem indexes this array by position.
     */
    private final int[] PAGE_IDS = {
            R.layout.page_app_tour_1_hello,
            R.layout.page_app_tour_2_categories,
            R.layout.page_app_tour_3_search,
            R.layout.page_app_tour_4_categories,
            R.layout.page_app_tour_5_place_details,
            R.layout.page_app_tour_6_add_place,
            R.layout.page_app_tour_7_the_best
    };

    public AppTourPagerAdapter(Context context, ITourListener mListener) {
        this.context = context;
        this.mListener = mListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The ScrollView stays in the pages cache after removal, so the position reuses it next
        // time.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v;
        if (pages.indexOfKey(position) >= 0) {
            v = pages.get(position);
        } else {
            final ScrollView scrollView = new ScrollView(context);

            // Passing the container with attachToRoot false gives the page the container's layout
            // params. The page itself is then added to the ScrollView below.
            View page = inflater.inflate(PAGE_IDS[position], container, false);

            // Only position 6 wires the button. Its layout must contain lets_go, otherwise
            // findViewById returns null and the call throws.
            if (position == getCount() - 1) {
                page.findViewById(R.id.lets_go).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The null check allows the tour to be built without a listener.
                        if (mListener != null) {
                            mListener.onCloseTour();
                        }
                    }
                });
            }

            scrollView.addView(page);
            // Stretches a short page to the full height of the scroll view.
            scrollView.setFillViewport(true);

            pages.put(position, scrollView);
            v = scrollView;
        }
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }
}

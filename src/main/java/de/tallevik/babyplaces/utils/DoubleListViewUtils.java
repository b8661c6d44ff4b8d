/*
 * Sizes a ListView to the summed measured height of all its adapter rows plus dividers, so it
 * shows every row at once instead of scrolling.
 */
package de.tallevik.babyplaces.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DoubleListViewUtils {

        public static void setListViewHeightBasedOnChildren(ListView listView) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;

            // Rows may be as wide as the list but no wider; the 0 height spec passed below is
            // UNSPECIFIED, letting each row take its natural height.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    View.MeasureSpec.AT_MOST);
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i,null,listView);
                if (listItem != null) {
                    try {
                        listItem.measure(desiredWidth,0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            // n rows need n-1 dividers: 4 rows with 2px dividers add 6px, and an empty adapter
            // adds none.
            int divider_height = listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + divider_height ;

            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

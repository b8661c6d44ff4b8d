/*
 * Wraps another ListAdapter via AdapterWrapper and appends one extra "load more" row at the index
 * equal to the wrapped count. getCount adds that row when total is negative or when the wrapped
 * count is above zero and below total. The row's view is either given to the first constructor or
 * inflated from loadMoreLayout on first use and then kept. A click listener is attached only in
 * the layout case. setLoadMoreView and setLoadMoreLayout each clear the other's source, so only
 * one of them is active.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.commonsware.cwac.adapter.AdapterWrapper;

public class LoadMoreWrapperAdapter extends AdapterWrapper {
    private final Context context;
    private View loadMoreView;
    private int loadMoreLayout;
    private AdapterView.OnItemClickListener onLoadMoreClicked;
    /**
     * Negative keeps the extra row; otherwise the expected number of wrapped items. It is unboxed
     * in each comparison, so a null total throws NullPointerException.
     */
    private Integer total;
    
    /**
     * Any negative total works, since the checks test total < 0.
     */
    public static final int LOAD_MORE_ALWAYS_ENABLED = -1;

    public LoadMoreWrapperAdapter(Context context, ListAdapter wrapped, Integer total,
            View loadMoreView) {
        super(wrapped);

        this.context = context;
        this.total = total;
        setLoadMoreView(loadMoreView);
        this.loadMoreLayout = -1;
        this.onLoadMoreClicked = null;
    }

    public LoadMoreWrapperAdapter(Context context, ListAdapter wrapped, Integer total,
            int loadMoreLayout, AdapterView.OnItemClickListener onLoadMoreClick) {
        super(wrapped);

        this.context = context;
        this.total = total;
        // Must run before loadMoreLayout is assigned, because setLoadMoreView resets the layout to
        // -1.
        setLoadMoreView(null);
        this.loadMoreLayout = loadMoreLayout;
        this.onLoadMoreClicked = onLoadMoreClick;
    }

    @Override
    public boolean isEnabled(int position) {
        // Keeps the extra row clickable even if the wrapped adapter would not report it enabled.
        if ((super.getCount() == position)
            && ((total < 0) || (super.getCount() < total))) {
            return (true);
        }

        return (super.isEnabled(position));
    }

    @Override
    public int getCount() {
        int count = super.getCount();

        // a negative total means the "load more" row is always shown
        if ((total < 0) || ((count > 0) && (count < total))) {
            count++;
        }

        return (count);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if ((super.getCount() == position)
            && ((total < 0) || (super.getCount() < total))) {
            View loadMore = getLoadMoreView(parent);

            // Forwards the click as an item click with the parent cast to AdapterView, the row's
            // position and id 0; a null onLoadMoreClicked throws when tapped.
            if (loadMoreLayout != -1) {
                loadMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onLoadMoreClicked.onItemClick((AdapterView) parent, loadMore, position, 0);
                    }
                });
            }

            return (loadMore);
        }

        return (super.getView(position, convertView, parent));
    }

    @Override
    public int getViewTypeCount() {
        // Adds one view type for the extra row.
        return (super.getViewTypeCount() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if ((super.getCount() == position) && ((total < 0) || (super.getCount() < total))) {
            // IGNORE_ITEM_VIEW_TYPE keeps the list from recycling the extra row into wrapped rows.
            return (IGNORE_ITEM_VIEW_TYPE);
        }

        return (super.getItemViewType(position));
    }

    public View getLoadMoreView(ViewGroup parent) {
        if (loadMoreView == null) {
            // Inflated with the parent for layout params but not attached; the result is reused
            // afterwards.
            loadMoreView = LayoutInflater.from(context).inflate(loadMoreLayout, parent, false);
        }

        return (loadMoreView);
    }

    public Integer getTotal() {
        return (total);
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public AdapterView.OnItemClickListener getOnLoadMoreClicked() {
        return (onLoadMoreClicked);
    }

    public void setOnLoadMoreClicked(AdapterView.OnItemClickListener onLoadMoreClicked) {
        this.onLoadMoreClicked = onLoadMoreClicked;
    }

    public int getLoadMoreLayout() {
        return (loadMoreLayout);
    }

    public void setLoadMoreLayout(int loadMoreLayout) {
        this.loadMoreLayout = loadMoreLayout;
        // Clearing the view makes the next getLoadMoreView inflate the new layout.
        loadMoreView = null;
    }

    public View getLoadMoreView() {
        return (loadMoreView);
    }

    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        // A supplied view switches off layout mode, so getView attaches no click listener.
        this.loadMoreLayout = -1;
    }

}

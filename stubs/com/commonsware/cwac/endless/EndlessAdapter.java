// Replacement for the CWAC EndlessAdapter: adds a "pending" row after the wrapped rows while more
// data may come. The first time that row is shown, cacheInBackground() runs on the calling thread,
// the only way the app runs it; its result decides whether to keep appending. The row stays the
// same view until onDataReady().
package com.commonsware.cwac.endless;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.adapter.AdapterWrapper;

public abstract class EndlessAdapter extends AdapterWrapper {

    private static final String TAG = "EndlessAdapter";

    private final Context context;
    private final int pendingResource;
    private View pendingView;
    private boolean keepOnAppending = true;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        super(wrapped);
        this.context = context;
        this.pendingResource = pendingResource;
    }

    /** Loads the next data; returns whether more may follow. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds the data loaded by cacheInBackground() to the wrapped adapter. */
    protected abstract void appendCachedData();

    /** The app asks for the calling thread, which this replacement always uses. */
    public void setRunInBackground(boolean runInBackground) {
    }

    /** Drops the pending row so the next showing of it loads again. */
    public void onDataReady() {
        pendingView = null;
        notifyDataSetChanged();
    }

    public void restartAppending() {
        keepOnAppending = true;
    }

    private boolean isPendingRow(int position) {
        return keepOnAppending && position == super.getCount();
    }

    @Override
    public int getCount() {
        if (keepOnAppending) {
            return super.getCount() + 1;
        }
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        if (position >= super.getCount()) {
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        if (position >= super.getCount()) {
            return -1;
        }
        return super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= super.getCount()) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position >= super.getCount()) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isPendingRow(position)) {
            if (pendingView == null) {
                pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
                try {
                    setKeepOnAppending(cacheInBackground());
                } catch (Exception e) {
                    Log.e(TAG, "cacheInBackground failed", e);
                    setKeepOnAppending(false);
                }
            }
            return pendingView;
        }
        return super.getView(position, convertView, parent);
    }

    private void setKeepOnAppending(boolean keep) {
        boolean changed = keep != keepOnAppending;
        keepOnAppending = keep;
        if (changed) {
            notifyDataSetChanged();
        }
    }
}

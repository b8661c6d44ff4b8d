// Replacement for the CWAC EndlessAdapter: adds a "pending" row after the wrapped rows while more
// data may come. The first time that row is shown, cacheInBackground() runs (on the calling thread,
// or on a background thread followed by appendCachedData() on the main thread); its result decides
// whether to keep appending. The row stays the same view until onDataReady().
package com.commonsware.cwac.endless;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
    private boolean runInBackground = true;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        super(wrapped);
        this.context = context;
        this.pendingResource = pendingResource;
    }

    /** Loads the next data; returns whether more may follow. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds the data loaded by cacheInBackground() to the wrapped adapter (main thread). */
    protected abstract void appendCachedData();

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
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
                if (runInBackground) {
                    appendInBackground();
                } else {
                    try {
                        setKeepOnAppending(cacheInBackground());
                    } catch (Exception e) {
                        Log.e(TAG, "cacheInBackground failed", e);
                        setKeepOnAppending(false);
                    }
                }
            }
            return pendingView;
        }
        return super.getView(position, convertView, parent);
    }

    private void appendInBackground() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean more;
                Exception failure = null;
                try {
                    more = cacheInBackground();
                } catch (Exception e) {
                    more = false;
                    failure = e;
                }
                final boolean keep = more;
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setKeepOnAppending(keep);
                        if (error == null) {
                            appendCachedData();
                        } else {
                            Log.e(TAG, "cacheInBackground failed", error);
                        }
                        onDataReady();
                    }
                });
            }
        }, TAG).start();
    }

    private void setKeepOnAppending(boolean keep) {
        boolean changed = keep != keepOnAppending;
        keepOnAppending = keep;
        if (changed) {
            notifyDataSetChanged();
        }
    }
}

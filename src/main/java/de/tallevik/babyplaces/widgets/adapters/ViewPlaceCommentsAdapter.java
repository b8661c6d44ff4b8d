/*
 * Feeds a place's comments into a list, creating a new PlaceCommentCell for every row instead of
 * reusing convertView. Each cell is given this adapter, its position, its comment and an expanded
 * flag. setChildExpandedState stores those flags by position, and getView reads them back, so a
 * row rebuilt after scrolling opens in the state last recorded.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.tallevik.babyplaces.model.PlaceComment;
import de.tallevik.babyplaces.widgets.placedetails.PlaceCommentCell;

import java.util.List;

public class ViewPlaceCommentsAdapter extends BaseAdapter {

    private final Context context;
    private final List<PlaceComment> comments;
    /**
     * Positions never recorded read as false, so every comment starts collapsed.
     */
    private final SparseBooleanArray expandedState = new SparseBooleanArray();

    public ViewPlaceCommentsAdapter(Context context, List<PlaceComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        if (comments != null) {
            return comments.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, a position outside a non-null list makes List.get throw an
        // IndexOutOfBoundsException.
        return comments != null ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same comment and flag go both to the constructor and to setData.
        PlaceCommentCell view = new PlaceCommentCell(context, this, position, (PlaceComment) getItem(position), expandedState.get(position));
        view.setData((PlaceComment)getItem(position), position, expandedState.get(position));
        return view;
    }

    /**
     * Flags are keyed by position only, so they stay with the position, not the comment, if the
     * list changes.
     */
    public void setChildExpandedState(int position, boolean expandedState) {
        this.expandedState.put(position, expandedState);
    }
}

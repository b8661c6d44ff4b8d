/*
 * Header whose title shows a comment count, using the no-comments string for zero and the
 * count-formatted string otherwise.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.content.Context;
import android.util.AttributeSet;

import de.tallevik.babyplaces.R;

public class CommentsHeader extends Header
{
    private int totalComments;

    /**
     * Goes through the one-argument constructor so the header layout is inflated before setData
     * writes the title.
     */
    public CommentsHeader(final Context context, int totalComments)
    {
        this(context);
        setData(totalComments);
    }

    public CommentsHeader(final Context context)
    {
        super(context);
    }

    public CommentsHeader(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CommentsHeader(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    private CommentsHeader(final Context context, String title)
    {
        super(context, title);
    }

    public void setData(int totalComments)
    {
        this.totalComments = totalComments;

        // Only exactly zero gets the no-comments text. A count of 5 gives comments_with_count
        // formatted with 5, and a negative count also takes that branch.
        if(totalComments == 0) {
            setTitle(getContext().getString(R.string.no_comments));
        }else{
            setTitle(getContext().getString(R.string.comments_with_count, totalComments));
        }
    }
}

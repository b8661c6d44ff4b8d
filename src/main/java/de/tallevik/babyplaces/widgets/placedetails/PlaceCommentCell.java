/*
 * Displays one place comment with its author, date and text. Clicking anywhere on a long comment
 * toggles it between 4 and 150 visible lines. canExpand decides which comments may toggle, from a
 * text length over 200 characters. When the state changes while the expand arrow is shown, the new
 * state is reported to the ViewPlaceCommentsAdapter under the cell's position. setData fills the
 * views and then calls applyLinesCount. It does so right away for texts of 200 characters or more,
 * and on the first size change of an EllipsizingTextView for shorter ones. applyLinesCount posts
 * expand to the handler, so the max-lines change runs after the current message.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.PlaceComment;
import de.tallevik.babyplaces.utils.EllipsizingTextView;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.adapters.ViewPlaceCommentsAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class PlaceCommentCell extends RelativeLayout {

    private static final String TAG = PlaceCommentCell.class.getSimpleName();

    TextView title;

    ImageView expand;

    TextView text;

    private static final DateFormat COMMENT_VIEW_DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy");

    private static final int TEXT_LINES_EXPANDED = 150;

    private static final int TEXT_LINES_COLLAPSED = 4;

    private static final int TEXT_SIZE_LIMIT = 30;

    private PlaceComment placeComment;

    /**
     * Current state. trigger flips it, and expandInternal writes it and applies the matching max
     * lines.
     */
    private boolean expandedState = false;

    /**
     * Written both by applyLinesCount, from the line count, and by canExpand(), from the text
     * length. Clicks and arrow visibility call canExpand(), so they go by length.
     */
    private boolean canExpand = false;

    private ViewPlaceCommentsAdapter adapter;

    private int position;

    /**
     * Threshold that applyLinesCount compares effectiveLines against; for example, 6 measured
     * lines exceed it.
     */
    protected static final int LINES_CUT_LIMIT = 4;
    /**
     * Measured line count. It starts at 1 and is updated after layout by the posted runnable and
     * the size listener.
     */
    private int effectiveLines = 1;
    /**
     * new Handler() binds to the Looper of the thread that constructs the cell, so posted expand
     * calls run on that thread.
     */
    Handler handler = new Handler();

    public PlaceCommentCell(Context context) {
        super(context);
        init();
    }

    public PlaceCommentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceCommentCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The adapter is assigned before setData because setData may call
     * adapter.setChildExpandedState.
     */
    public PlaceCommentCell(Context context, ViewPlaceCommentsAdapter adapter, int pos, PlaceComment comment, boolean expandedState) {
        super(context);
        this.adapter = adapter;
        init();
        setData(comment, pos, expandedState);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_comment, this, true);

        expand = findViewById(R.id.expand);
        title = findViewById(R.id.title_and_date);
        text = findViewById(R.id.text);

        //We need this to make the whole cell click responsive
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // For texts of 200 characters or fewer, a click does nothing.
                if (canExpand()) {
                    trigger();
                }
            }
        });
    }


    public void setData(PlaceComment comment, int position, final boolean expandedState) {
        this.placeComment = comment;
        this.position = position;

        // The cell starts collapsed; the passed expandedState is kept in the adapter and applied
        // later through applyLinesCount.
        this.expandedState = false;

        // A missing date shows the literal "(NULL)". The title reads "Author, dd.MM.yyyy".
        String dateString = comment.getDate() == null ? "(NULL)" : COMMENT_VIEW_DATE_FORMATTER.format(comment.getDate());
        String titleDate = String.format("%s, %s", comment.getAuthor(), dateString);
        title.setText(titleDate);
        final String commentText = comment.getText();
        text.setText(commentText);

        //Add expand icon
        if (canExpand()) {
            // For texts over 200 characters, the requested state is stored in the adapter at once,
            // before the posted expand applies it to the view.
            expand.setVisibility(VISIBLE);
            adapter.setChildExpandedState(position, expandedState);
        } else {
            expand.setVisibility(INVISIBLE);
        }

        // Runs after the text view has laid out. It only updates effectiveLines and does not
        // reapply the line limit.
        text.post(new Runnable() {
            @Override
            public void run() {
                PlaceCommentCell.this.effectiveLines = PlaceCommentCell.this.text.getLineCount();
            }
        });

        // Runs before the posted runnable, so it logs the count left from the initial value or an
        // earlier call.
        LogWrapper.d("O.O", "comment lines: " + effectiveLines);
        // For texts under 200 characters the line count is taken on the first size change, then
        // the listener removes itself so it runs only once. For longer texts the count may still
        // be the previous value when applied; expanding does not read it.
        if (text.getText().length() < 200) {
            if (text instanceof EllipsizingTextView) {
                final EllipsizingTextView textFancy = (EllipsizingTextView) text;
                textFancy.setOnSizeChangeListener(new EllipsizingTextView.OnSizeChangeListener() {
                    @Override
                    public void onSizeChanged(int w, int h, int oldw, int oldh) {
                        textFancy.setOnSizeChangeListener(null);
                        PlaceCommentCell.this.effectiveLines = PlaceCommentCell.this.text.getLineCount();
                        LogWrapper.d("O.O", "onSizeChanged: comment lines: " + effectiveLines);
                        applyLinesCount(expandedState, commentText);
                    }
                });
            }
        } else {
            applyLinesCount(expandedState, commentText);
        }

        LogWrapper.d("O.O", TAG + " setData: pos = " + position + "; expanded = " + expandedState);
    }

    private void applyLinesCount(final boolean expandedState, final String commentText) {
        // A null text never allows expansion, whatever the line count.
        canExpand = (commentText != null) && (effectiveLines > LINES_CUT_LIMIT);

        // Deferred through the handler so expand runs after the current message, once the
        // line-count work above has been queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                expand(expandedState);
            }
        });
    }

    public void expand(boolean expand) {
        expandInternal(expand);
    }

    private void expandInternal(boolean expand) {
        expandedState = expand;
        if (expand) {
            this.expand.setRotation(180.0f);
            // A fixed limit, not the measured count, which may still be a stale 0 or 1 before
            // layout and would show fewer lines than collapsed.
            text.setMaxLines(TEXT_LINES_EXPANDED);
        } else {
            this.expand.setRotation(0.0f);
            text.setMaxLines(TEXT_LINES_COLLAPSED);
        }

        // Both the text view and the cell are invalidated so the new line limit and arrow rotation
        // are redrawn.
        text.invalidate();
        invalidate();

        //Add expand icon
        if (canExpand()) {
            this.expand.setVisibility(VISIBLE);
            adapter.setChildExpandedState(position, this.expandedState);
        } else {
            this.expand.setVisibility(INVISIBLE);
        }
    }

    public boolean isExpanded() {
        return expandedState;
    }

    public void trigger() {
        // Flips the current state. The public expand method can also set a state directly.
        expand(!expandedState);
    }

    public boolean canExpand() {
        canExpand = text.getText().length() > 200;
        return canExpand;
    }

    public ViewPlaceCommentsAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ViewPlaceCommentsAdapter adapter) {
        this.adapter = adapter;
    }
}

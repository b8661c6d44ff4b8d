/*
 * Shows the place's free-text comment from the shared add-place form in a scrolling page and
 * writes every edit back into that form as the user types. Because the form is kept current on
 * each change, harvesting just returns it, and the page never stops the user from moving on.
 */
package de.tallevik.babyplaces.widgets.addplace;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;
import de.tallevik.babyplaces.utils.SimpleTextWatcher;

public class CommentPage extends ScrollView implements IAddPlacePage {

    private Context mContext;
    private EditText comment;
    private AddPlaceUserForm form;

    public CommentPage(Context context, AddPlaceUserForm form) {
        super(context);
        this.mContext = context;
        init();
        setData(form);
    }

    @Override
    public void setData(AddPlaceUserForm form) {
        // The form is stored before setText because setText fires the watcher, which writes into
        // this.form; in the other order the text would go into the previous form.
        this.form = form;
        comment.setText(form.getUserComment());
    }

    @Override
    public AddPlaceUserForm harvestData() {
        // Nothing is copied here: the text watcher has already stored each edit in the form.
        return form;
    }

    public CommentPage(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public CommentPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public CommentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // Attached to this view, so the layout becomes the ScrollView's child; fill-viewport
        // stretches it to the visible height when it is shorter.
        LayoutInflater.from(getContext()).inflate(R.layout.page_add_place_comment, this, true);
        setFillViewport(true);
        // When the is_babyplaces flag is false, the title keeps its typeface but turns bold.
        if (!getResources().getBoolean(R.bool.is_babyplaces)) {
            final TextView title = findViewById(R.id.title);
            Typeface typeface = title.getTypeface();
            title.setTypeface(typeface, Typeface.BOLD);
        }
        // The watcher writes into form, so setData must have run before the user can edit this
        // field.
        comment = findViewById(R.id.comment);
        comment.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is written back too, so clearing the field clears the comment in the
                // form; the upload sends no empty comment.
                if (s != null) {
                    form.setUserComment(s.toString());
                }
            }
        });
    }

    @Override
    public String getTitle(int position) {
        // The position is ignored; the title is the same for every position.
        return getContext().getString(R.string.comment_place_prompt);
    }

    @Override
    public void requestFocusForChild() {
        comment.requestFocus();
    }

    /**
     * The comment is optional, so leaving and validation always succeed and no warning is given.
     */
    @Override
    public boolean canLeavePage() {
        return true;
    }

    @Override
    public boolean isPageValid() {
        return true;
    }

    @Override
    public boolean showCannotLeavePageWarning() {
        return false;
    }

}

/*
 * Shows a block of HTML-formatted text, converting CRLF line breaks to <br> before rendering it
 * with Html.fromHtml.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.tallevik.babyplaces.R;

public class PostContentCell extends LinearLayout {

    TextView textView;

    /**
     * Raw text as given, returned by getText before any conversion.
     */
    private String text;

    public PostContentCell(Context context, String text) {
        this(context);
        setText(text);
    }

    public PostContentCell(Context context) {
        super(context);
        init();
    }

    public PostContentCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PostContentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_post_content, this, true);
        textView = findViewById(R.id.text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Only the "\r\n" pair is converted. Example: "a\r\nb " becomes "a<br>b" and shows on two
        // lines, while a lone "\n" is treated as whitespace by Html.fromHtml. A null text throws
        // NullPointerException here.
        textView.setText(Html.fromHtml(text.replaceAll("\r\n", "<br>").trim()));
    }
}

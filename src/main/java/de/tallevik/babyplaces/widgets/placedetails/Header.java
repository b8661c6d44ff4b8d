/*
 * Section header that inflates cell_header into itself as a vertical LinearLayout with a
 * section-bar background, and sets the text of its title view.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.tallevik.babyplaces.R;

public class Header extends LinearLayout
{
    TextView title;

    /**
     * Chains to the one-argument constructor first because setTitle needs the title view that init
     * looks up.
     */
    public Header(final Context context, String title)
    {
        this(context);
        setTitle(title);
    }

    public Header(final Context context)
    {
        super(context);
        init();
    }

    public Header(final Context context,
                  final AttributeSet attrs,
                  final int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public Header(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Run by each public constructor. Inflating with attachToRoot true adds the layout's views to
     * this header, which is why findViewById can then find the title.
     */
    private void init()
    {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.cell_header, this, true);

        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bar_placedetails_section_header);

        this.title = findViewById(R.id.title);
    }

    public void setTitle(String title)
    {
        this.title.setText(title);
    }
}

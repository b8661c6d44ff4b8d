package de.tallevik.babyplaces.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that ends its last visible line with "…" when the text needs more lines than
 * maxLines allows, and reports size changes to one optional listener. getText() keeps returning
 * the whole text; only the layout is cut.
 */
public class EllipsizingTextView extends TextView {
	public interface OnSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangeListener mOnSizeChangeListener;

	public EllipsizingTextView(Context context) {
		super(context);
		init();
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// With maxLines of two or more, TextView ellipsizes the last visible line only for END
		// (and MARQUEE); every setMaxLines call lays the text out again with the new limit.
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only one listener is held; setting a new one replaces the old, and null removes it.
		if (mOnSizeChangeListener != null)
			mOnSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
		this.mOnSizeChangeListener = onSizeChangeListener;
	}
}

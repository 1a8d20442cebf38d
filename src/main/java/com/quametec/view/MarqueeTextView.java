/*
 * Makes a TextView scroll its single line as an endless marquee. All three constructors call init
 * after the superclass constructor, so these settings win over any set in XML attributes.
 */
package com.quametec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line TextView whose text runs on as a marquee without needing the focus. */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
		setSelected(true);
	}

	/**
	 * Always reporting focus keeps the marquee running while another view holds the real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}

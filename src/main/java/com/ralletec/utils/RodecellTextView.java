package com.ralletec.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of the news dialog. Named after the font it was drawn in; that font file is not part
 * of the project, so the default face is used.
 */
public class RodecellTextView extends TextView {

	public RodecellTextView(Context context) {
		super(context);
	}

	public RodecellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RodecellTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

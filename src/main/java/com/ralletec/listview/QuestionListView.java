package com.ralletec.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The replies of a feedback thread, laid out inside a row of the thread list. It takes the height
 * of all its rows, since a list inside a list cannot scroll.
 */
public class QuestionListView extends ListView {

	public QuestionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

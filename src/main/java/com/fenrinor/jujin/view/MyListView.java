/*
 * A ListView that measures all of its rows instead of limiting its height, so inside a scrolling
 * parent it shows every item and leaves scrolling to the parent.
 */
package com.fenrinor.jujin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在可滚动的父View中显示全部行的ListView
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
		// bits hold the mode; with AT_MOST the list sizes itself to its full content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

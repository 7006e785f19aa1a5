/*
 * A ScrollView that passes each new vertical scroll offset to one optional listener.
 */
package com.fenrinor.jujin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 每次滚动都通知OnScrollListener的ScrollView
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener mOnScrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			// Only the new top offset t is forwarded, on every scroll change including
			// programmatic ones; the horizontal and previous offsets are dropped.
			mOnScrollListener.onScroll(t);
		}
	}
}

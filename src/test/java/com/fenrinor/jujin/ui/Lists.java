package com.fenrinor.jujin.ui;

import android.app.Instrumentation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.view.PullToRefreshListView;

/** What the list screens' tests do as the user: tap a row, pull a list down, read its footer. */
public final class Lists {

	private Lists() {
	}

	/**
	 * A phone is used by touch: call before the screen starts, else lists are laid out as for a
	 * keypad (the selected row scrolled into view) and a pull from the top never starts.
	 */
	public static void touchMode() {
		new Instrumentation().setInTouchMode(true);
	}

	/** Taps the laid-out row at that adapter position. */
	public static void clickRow(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Pulls the list down far and lets go, as a finger does. */
	public static void pull(PullToRefreshListView pull) {
		float[] ys = {10, 40, 600};
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, ys[1], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, ys[2], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, ys[2], 0));
	}

	/** Whether the list still shows its refresh spinner. */
	public static boolean refreshing(PullToRefreshListView pull) {
		return pull.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.VISIBLE;
	}

	/** The text of the list's "load more" footer. */
	public static String footer(PullToRefreshListView pull) {
		return ((TextView) pull.getRefreshableView().findViewById(R.id.load_more)).getText().toString();
	}
}

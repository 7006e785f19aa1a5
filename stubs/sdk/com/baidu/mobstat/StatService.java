// Stand-in for Baidu Mobile Statistics' StatService. Not the real SDK: it sends nothing anywhere and
// only keeps what it was told, in public lists a test can read.
package com.baidu.mobstat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class StatService {

	/** Page names given to onPageStart, in call order. */
	public static final List<String> pageStarts = Collections.synchronizedList(new ArrayList<String>());
	/** Page names given to onPageEnd, in call order. */
	public static final List<String> pageEnds = Collections.synchronizedList(new ArrayList<String>());
	/** Event ids given to onEvent, in call order; eventLabels holds the label at the same index. */
	public static final List<String> eventIds = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> eventLabels = Collections.synchronizedList(new ArrayList<String>());

	private StatService() {
	}

	public static void onPageStart(Context context, String pageName) {
		pageStarts.add(pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		pageEnds.add(pageName);
	}

	public static synchronized void onEvent(Context context, String eventId, String label) {
		eventIds.add(eventId);
		eventLabels.add(label);
	}
}

// Stand-in for Baidu Mobile Statistics' StatService. Not the real SDK: it sends nothing anywhere and
// only keeps the events it was told of, in a public list a test can read.
package com.baidu.mobstat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class StatService {

	/** Event ids given to onEvent, in call order. */
	public static final List<String> eventIds = Collections.synchronizedList(new ArrayList<String>());

	private StatService() {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onEvent(Context context, String eventId, String label) {
		eventIds.add(eventId);
	}
}

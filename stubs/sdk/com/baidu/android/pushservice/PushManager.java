// Stand-in for Baidu Cloud Push's PushManager. Not the real SDK: no push connection is made; it only
// keeps whether it was last told to work (started or resumed) or not (stopped), in a public field a
// test can read.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** True after startWork or resumeWork, false after stopWork (and before any call). */
	public static volatile boolean working;

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		working = true;
	}

	public static void stopWork(Context context) {
		working = false;
	}

	public static void resumeWork(Context context) {
		working = true;
	}
}

// Stand-in for Baidu Cloud Push's PushManager. Not the real SDK: no push connection is made; it only
// keeps what it was told (started, stopped, resumed) in public fields a test can read.
package com.baidu.android.pushservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class PushManager {

	/** The calls received, in order: "startWork", "stopWork" or "resumeWork". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** The login type and api key of the last startWork call. */
	public static volatile int startLoginType;
	public static volatile String startApiKey;
	/** True after startWork or resumeWork, false after stopWork (and before any call). */
	public static volatile boolean working;

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		startLoginType = loginType;
		startApiKey = apiKey;
		working = true;
		calls.add("startWork");
	}

	public static void stopWork(Context context) {
		working = false;
		calls.add("stopWork");
	}

	public static void resumeWork(Context context) {
		working = true;
		calls.add("resumeWork");
	}
}

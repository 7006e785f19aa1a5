// Stand-in for the QQ Connect SDK's QQShare. Not the real SDK: shareToQQ keeps the share's Bundle in
// a public static field a test can read and reports completion; nothing is sent to QQ.
package com.tencent.connect.share;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QQShare {

	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

	/** The Bundle of the last shareToQQ call, or null before any. */
	public static volatile Bundle lastShareParams;

	public QQShare(Context context, QQToken token) {
	}

	/**
	 * Keeps params in lastShareParams, then calls listener.onComplete (with a JSONObject holding
	 * ret 0) on the main thread (at once
	 * when called there, otherwise posted to the main looper, as the app calls this from a worker
	 * thread).
	 */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		lastShareParams = params;
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			answer.run();
		} else {
			new Handler(Looper.getMainLooper()).post(answer);
		}
	}
}

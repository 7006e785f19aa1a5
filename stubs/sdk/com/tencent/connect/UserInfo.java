// Stand-in for the QQ Connect SDK's UserInfo. Not the real SDK: getUserInfo answers with the nickname
// of the account set on the Tencent stand-in (Tencent.setAccount), or a cancel when none is set.
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	/** Answers on the main thread: onComplete with a JSONObject holding ret 0 and nickname, or onCancel. */
	public void getUserInfo(final IUiListener listener) {
		final String nickname = Tencent.accountNickname;
		Runnable answer;
		if (Tencent.accountOpenId == null || nickname == null) {
			answer = new Runnable() {
				@Override
				public void run() {
					listener.onCancel();
				}
			};
		} else {
			final JSONObject values = new JSONObject();
			try {
				values.put("ret", 0);
				values.put("nickname", nickname);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			answer = new Runnable() {
				@Override
				public void run() {
					listener.onComplete(values);
				}
			};
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			answer.run();
		} else {
			new Handler(Looper.getMainLooper()).post(answer);
		}
	}
}

// Stand-in for the QQ Connect SDK's Tencent entry point (QQ sign-in). Not the real SDK: no QQ app or
// server is involved. Sign-in completes only as the account a test set with setAccount; with none set
// it reports a cancel.
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	/** The QQ account the stand-in signs in as (set by setAccount), or null for none. */
	public static volatile String accountOpenId;
	public static volatile String accountNickname;

	private String openId;

	/**
	 * Test hook: the QQ account that login and UserInfo.getUserInfo answer with. A null openId
	 * clears it, after which they report a cancel.
	 */
	public static synchronized void setAccount(String openId, String nickname) {
		accountOpenId = openId;
		accountNickname = openId == null ? null : nickname;
	}

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** True after a completed login, until logout or until the account set on the stand-in changes. */
	public synchronized boolean isSessionValid() {
		return openId != null && openId.equals(accountOpenId);
	}

	/**
	 * Answers on the main thread: onComplete with a JSONObject holding ret 0 and openid when an
	 * account is set, otherwise onCancel.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final String id = accountOpenId;
		if (id == null) {
			onMain(new Runnable() {
				@Override
				public void run() {
					listener.onCancel();
				}
			});
			return;
		}
		final JSONObject values = new JSONObject();
		synchronized (this) {
			openId = id;
			try {
				values.put("ret", 0);
				values.put("openid", openId);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public synchronized void logout(Context context) {
		openId = null;
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}

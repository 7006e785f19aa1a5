// Stand-in for the QQ Connect SDK's Tencent entry point (QQ sign-in). Not the real SDK: no QQ app or
// server is involved. Sign-in completes only as the account a test set with setAccount; with none set
// it reports a cancel.
package com.tencent.tauth;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	/** Seconds a stand-in access token is said to last. */
	private static final long EXPIRES_IN = 7776000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The QQ account the stand-in signs in as (set by setAccount), or null for none. */
	public static volatile String accountOpenId;
	public static volatile String accountNickname;

	private String openId;
	private String accessToken;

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

	public synchronized String getOpenId() {
		return isSessionValid() ? openId : null;
	}

	public synchronized String getAccessToken() {
		return isSessionValid() ? accessToken : null;
	}

	/**
	 * Answers on the main thread: onComplete with a JSONObject holding ret 0, openid, access_token
	 * and expires_in when an account is set, otherwise onCancel.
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
			accessToken = newToken();
			try {
				values.put("ret", 0);
				values.put("openid", openId);
				values.put("access_token", accessToken);
				values.put("expires_in", EXPIRES_IN);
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
		accessToken = null;
	}

	private static String newToken() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}

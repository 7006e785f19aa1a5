// Stand-in for the QQ Connect SDK's QQAuth. Not the real SDK: only hands out the QQToken that
// UserInfo and QQShare are built from.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token;

	private QQAuth() {
		token = new QQToken();
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}

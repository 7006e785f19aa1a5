// Stand-in for the QQ Connect SDK's QQToken. Not the real SDK: an empty token object that QQAuth hands
// out and UserInfo and QQShare are built from.
package com.tencent.connect.auth;

public class QQToken {

	QQToken() {
	}
}

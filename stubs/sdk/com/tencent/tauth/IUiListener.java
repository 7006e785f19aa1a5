// Stand-in for the QQ Connect SDK's IUiListener. Not the real SDK: the callback that the QQ stand-ins
// (Tencent, UserInfo, QQShare) answer through.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

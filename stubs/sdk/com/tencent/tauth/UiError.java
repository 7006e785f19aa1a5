// Stand-in for the QQ Connect SDK's UiError. Not the real SDK: the error handed to
// IUiListener.onError (the stand-ins never report one).
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}

// Stand-in for the WeChat Open SDK's ConstantsAPI. Not the real SDK: the request/response type numbers
// that the WeChat stand-ins use.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}

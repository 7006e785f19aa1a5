// Stand-in for the WeChat Open SDK's BaseResp. Not the real SDK: the common part of WeChat's answer to
// a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	/** One of the ConstantsAPI.COMMAND_* numbers. */
	public abstract int getType();
}

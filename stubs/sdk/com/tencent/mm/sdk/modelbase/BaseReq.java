// Stand-in for the WeChat Open SDK's BaseReq. Not the real SDK: the common part of a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** One of the ConstantsAPI.COMMAND_* numbers. */
	public abstract int getType();
}

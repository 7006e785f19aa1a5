// Stand-in for the WeChat Open SDK's IWXAPI. Not the real SDK: the interface of the object that
// WXAPIFactory.createWXAPI returns (see WXAPIFactory for what the stand-in does).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

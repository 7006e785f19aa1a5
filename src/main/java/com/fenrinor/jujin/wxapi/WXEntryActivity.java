/*
 * Receives the WeChat callback intent, lets the SDK dispatch it to this handler, and finishes at
 * once without showing anything. Only login responses are acted on: their auth code is stored in
 * the shared Constant.code field.
 */
package com.fenrinor.jujin.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fenrinor.jujin.util.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录后回到本应用：把授权码放进Constant.code，LoginActivity在onResume里接着换取用户信息
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// Responses of any other type are ignored.
			Constant.code = ((SendAuth.Resp) resp).code;
		}
	}
}

/*
 * Handles the result when the app comes back from a WeChat payment: onCreate passes its intent to
 * the SDK with this activity as the handler, and onResp sends the error code to PayOrderActivity
 * as "pay_result". The activity then finishes, so it never shows a screen of its own.
 */
package com.fenrinor.jujin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrinor.jujin.ui.PayOrderActivity;
import com.fenrinor.jujin.util.Constant;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信付款后回到本应用：把付款结果(errCode)以"pay_result"交回PayOrderActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
		// Only pay-type responses are forwarded; any other response type is dropped.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(this, PayOrderActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a PayOrderActivity already in the back stack,
			// closes the screens above it and delivers this intent to it, instead of stacking a
			// new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("pay_result", resp.errCode);
			startActivity(intent);
		}
	}
}

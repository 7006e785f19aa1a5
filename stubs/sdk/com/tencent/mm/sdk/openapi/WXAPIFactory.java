// Stand-in for the WeChat Open SDK's WXAPIFactory and the IWXAPI it makes. Not the real SDK: no WeChat
// app or server is involved.
// - Sharing (SendMessageToWX.Req) is kept in lastSendMessageReq and accepted.
// - Sign-in (SendAuth.Req) issues a fresh random code for the account a test set with setAccount and
//   answers the app's <package>.wxapi.WXEntryActivity with it; with no account set it answers a cancel.
// - Pay (PayReq) answers <package>.wxapi.WXPayEntryActivity unpaid (errCode -2)
//   unless a test called setPayPaid(true) (then errCode 0).
// The answer is an Intent (FLAG_ACTIVITY_NEW_TASK) whose extras handleIntent turns back into the response.
package com.tencent.mm.sdk.openapi;

import java.security.SecureRandom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	/** The WeChat account sign-in answers as (set by setAccount), or null for none. */
	public static volatile String accountOpenId;
	public static volatile String accountNickname;
	/** The code handed out by the last successful sign-in, for a stand-in of WeChat's web API to check. */
	public static volatile String issuedCode;
	/** The last share request given to sendReq, or null before any. */
	public static volatile SendMessageToWX.Req lastSendMessageReq;

	private static volatile boolean payPaid;

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String EXTRA_TYPE = "wx_resp_type";
	private static final String EXTRA_ERR_CODE = "wx_resp_errcode";
	private static final String EXTRA_CODE = "wx_resp_code";

	private WXAPIFactory() {
	}

	/**
	 * Test hook: the WeChat account that sign-in answers as. A null openId clears it, after which
	 * sign-in answers a cancel. Either way the last issued code is dropped.
	 */
	public static synchronized void setAccount(String openId, String nickname) {
		accountOpenId = openId;
		accountNickname = openId == null ? null : nickname;
		issuedCode = null;
	}

	/** Test hook: true makes WeChat pay answer paid (errCode 0), false (the default) not paid (-2). */
	public static void setPayPaid(boolean paid) {
		payPaid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context);
	}

	private static synchronized String issueCode() {
		if (accountOpenId == null) {
			return null;
		}
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		issuedCode = sb.toString();
		return issuedCode;
	}

	private static final class StandInWXAPI implements IWXAPI {

		private final Context context;

		StandInWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof SendMessageToWX.Req) {
				lastSendMessageReq = (SendMessageToWX.Req) req;
				return true;
			}
			if (req instanceof SendAuth.Req) {
				SendAuth.Req auth = (SendAuth.Req) req;
				Intent intent = answer("WXEntryActivity", auth);
				String code = issueCode();
				if (code != null) {
					intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
					intent.putExtra(EXTRA_CODE, code);
				} else {
					intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				}
				start(intent);
				return true;
			}
			if (req instanceof PayReq) {
				Intent intent = answer("WXPayEntryActivity", req);
				intent.putExtra(EXTRA_ERR_CODE, payPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				start(intent);
				return true;
			}
			return false;
		}

		/** Rebuilds a sign-in or pay response from an answer Intent and gives it to handler.onResp. */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				resp = auth;
			} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
				resp = new PayResp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			handler.onResp(resp);
			return true;
		}

		/** An Intent for <context package>.wxapi.<activity> carrying the request's type. */
		private Intent answer(String activity, BaseReq req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi." + activity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, req.getType());
			return intent;
		}

		private void start(Intent intent) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Like WeChat when the app has no such activity: no answer arrives.
			}
		}
	}
}

// Stand-in for the WeChat Open SDK's PayReq. Not the real SDK: the WeChat pay request; the stand-in
// IWXAPI keeps it and answers unpaid unless a test said paid (WXAPIFactory.setPayPaid).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}

// Stand-in for the Alipay SDK's PayTask. Not the real SDK: nothing is signed or sent to Alipay. pay
// keeps the order info and answers not paid (6001) unless a test called setPaid(true) (then 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The orderInfo of the last pay call, or null before any. */
	public static volatile String lastOrderInfo;

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** Test hook: true makes pay answer paid, false (the default) not paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={not paid};result={" + orderInfo + "}";
	}
}

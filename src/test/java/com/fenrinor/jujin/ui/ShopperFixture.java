package com.fenrinor.jujin.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrinor.jujin.model.OrdersModel;
import com.fenrinor.jujin.model.RegisterModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;

/** A signed-in user and orders made through the app's own Core calls, for the goods and order screens' tests. */
final class ShopperFixture {

	private ShopperFixture() {
	}

	/** Registers and logs in as the app does, and sets the login statics the screens read. */
	static void login(String openId) {
		Constant.AGENT_ID = 1;
		RegisterModel r = Core.getInstance().register(openId, "买家", 1, 1, "device-" + openId);
		assertEquals(0, r.mError);
		assertEquals(0, Core.getInstance().login(r.open_id, r.uid, r.token, r.reg_type).mError);
		Constant.UID = r.uid;
		Constant.TOKEN = r.token;
		Constant.islogin = true;
	}

	static void logout() {
		Constant.AGENT_ID = 1;
		Constant.UID = 0;
		Constant.TOKEN = "";
		Constant.islogin = false;
	}

	/** Places an order; the server refuses a second order within 5 s (2019), so this one waits that out. */
	static int order(int goodsId) {
		long until = System.currentTimeMillis() + 8000;
		OrdersModel m = Core.getInstance().orders(Constant.UID, Constant.TOKEN, goodsId);
		while (m.mError == 2019 && System.currentTimeMillis() < until) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			m = Core.getInstance().orders(Constant.UID, Constant.TOKEN, goodsId);
		}
		assertEquals(0, m.mError);
		return m.order_id;
	}

	/** Marks the order paid the way the pay screen does after a paid answer; returns its consumption code. */
	static String pay(int orderId) {
		assertEquals(0, Core.getInstance().changeOrderSatus(Constant.UID, Constant.TOKEN, orderId, 1).mError);
		return Core.getInstance().getPayResult(Constant.UID, Constant.TOKEN, orderId).password;
	}

	/** Pulls the list down past the refresh header's height and lets go, as a finger does. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 300, 400};
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[2], 0));
	}
}

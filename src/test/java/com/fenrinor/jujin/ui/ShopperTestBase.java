package com.fenrinor.jujin.ui;

import static org.junit.Assert.assertEquals;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.OrdersModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.tencent.connect.share.QQShare;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The stub server for the goods and order screens' tests (one per class, reset for each test), and
 * a signed-in user with orders made through the app's own Core calls.
 */
abstract class ShopperTestBase extends StubServerTest {

	@Before
	public void resetServerAndUser() {
		server.reset();
		server.useAsProxy();
		logout();
		QQShare.lastShareParams = null;
		// The app's cache outlives a test in this JVM, and the reset server numbers orders from 1 again.
		DBService.getInstence(RuntimeEnvironment.getApplication()).deleteAllData();
	}

	/** Signs in a buyer as the app does. */
	static void login(String openId) {
		login(openId, "买家", 1);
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
}

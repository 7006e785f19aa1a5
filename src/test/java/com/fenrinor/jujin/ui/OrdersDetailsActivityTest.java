/*
 * Tests the details screen for an order: it loads the order from the server, keeps a copy in the
 * local database, shows that copy when offline, and ends its loading dialog when the server or
 * network is missing. Each test logs in a new user and orders goods 1. Where a code is needed, the
 * test pays the order and keeps the code that pay returns.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.text;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.db.DBService;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersDetailsActivityTest extends ShopperTestBase {

	/** Opens the details as a paid-order row does (extra "order_id"). */
	private static OrdersDetailsActivity start(int orderId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersDetailsActivity.class).putExtra("order_id", orderId);
		return Robolectric.buildActivity(OrdersDetailsActivity.class, intent).setup().get();
	}

	/** Opens the details and waits for them. */
	private static OrdersDetailsActivity open(int orderId) {
		OrdersDetailsActivity a = start(orderId);
		// The details arrive asynchronously, and a non-empty name marks the load as finished.
		waitUntil(() -> text(a, R.id.ordersdetails_name).length() > 0);
		return a;
	}

	/**
	 * Every field is compared with the values for goods 1, so the same check serves both the live
	 * load and the saved copy.
	 */
	private static void assertShowsOrder(OrdersDetailsActivity a, String code) {
		assertEquals("老码头双人套餐", text(a, R.id.ordersdetails_name));
		assertEquals("招牌锅底+精品肥牛，2人餐", text(a, R.id.ordersdetails_des_tv));
		assertEquals(code, text(a, R.id.orders_youxiaoqi_tv));
		assertEquals("未消费", text(a, R.id.orders_vouchers_status));
		assertEquals("每张团购券限1人使用，不可叠加", text(a, R.id.orders_package_tip_tv));
		assertEquals("98.0", text(a, R.id.total_price_tv));
		assertEquals(4, ((ListView) a.findViewById(R.id.ordersdetails_listview)).getAdapter().getCount());
	}

	@Test
	public void showsTheOrderAndItsCodeSavesThemAndTheGoodsRowOpensTheGoods() {
		login("diner");
		int orderId = order(1);
		String code = pay(orderId);
		OrdersDetailsActivity a = open(orderId);
		assertShowsOrder(a, code);
		// The shown order number ends with the id zero-padded to six digits, so order 42 would end
		// in "000042".
		assertTrue(text(a, R.id.order_no_tv).endsWith(String.format("%06d", orderId)));
		assertTrue(DBService.getInstence(a).findOrderdetailsById(orderId).contains(code));

		a.findViewById(R.id.details_layout).performClick();
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(TuangouDetailsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(1, goods.getIntExtra("id", -1));
	}

	@Test
	public void offlineItShowsTheSavedCopy() {
		login("traveller");
		int orderId = order(1);
		String code = pay(orderId);
		open(orderId);

		// offline() stops the server. Clearing the active network also makes the device report no
		// connection, and the screen must then show the copy saved by the first open.
		offline();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertShowsOrder(open(orderId), code);
	}

	@Test
	public void withTheServerOrTheNetworkGoneAndNothingSavedTheLoadingEndsAndTheGoodsRowOpensNothing() {
		login("nomad");
		int orderId = order(1);
		offline();
		OrdersDetailsActivity a = start(orderId);
		// Nothing was saved for this unpaid order, so the only outcome is the loading dialog
		// closing, after which the goods row has nothing to open.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.details_layout).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The second start repeats the check with no network at all rather than only no server.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(orderId);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}

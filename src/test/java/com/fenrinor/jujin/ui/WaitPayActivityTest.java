/*
 * Tests the unpaid orders list. Each test signs in a fresh user, places orders through the
 * ShopperTestBase helpers and opens the screen. The screen's pull-to-refresh wrapper holds an
 * inner ListView whose adapter also counts a footer row. The pay and cancel controls are then
 * driven, and the result is checked on the server through Core. One test pays an order behind the
 * list's back to see the pay screen refuse it.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.text;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaitPayActivityTest extends ShopperTestBase {

	private static ListView list(WaitPayActivity a) {
		// Rows live in the inner ListView from getRefreshableView, not in the wrapper view itself.
		return ((PullToRefreshListView) a.findViewById(R.id.waitpay_listview)).getRefreshableView();
	}

	/** Opens the unpaid orders as 我的 does and waits for the one order's row (and the footer) laid out. */
	private static WaitPayActivity openWithOneOrder() {
		WaitPayActivity a = Robolectric.buildActivity(WaitPayActivity.class).setup().get();
		// 1 + 1 is the one order plus the footer; two laid-out children make getChildAt(0) the
		// order row.
		waitUntil(() -> list(a).getAdapter().getCount() == 1 + 1 && list(a).getChildCount() == 2);
		return a;
	}

	@Test
	public void payOpensThePayScreenAndCancelAsksThenCancelsOnTheServer() {
		login("undecided");
		int orderId = order(2);
		WaitPayActivity a = openWithOneOrder();
		ListView list = list(a);
		View row = list.getChildAt(0);
		assertEquals("老码头四人套餐", text(a, R.id.dingdan_item_name_tv));

		row.findViewById(R.id.item_pay_btn).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(orderId, pay.getIntExtra("order_id", -1));

		// Cancelling asks first; only the positive button cancels on the server. After that the
		// adapter holds just the footer and the server reports no unpaid orders.
		row.findViewById(R.id.item_cancel_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("点击确定后将会取消该订单哦", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 0 + 1);
		assertEquals(0, Core.getInstance().getWaitPayList(Constant.UID, Constant.TOKEN, 1).totalCount);
	}

	@Test
	public void withoutTheServerTheListSaysSoAndClosesItsDialog() {
		login("offline");
		offline();
		WaitPayActivity a = Robolectric.buildActivity(WaitPayActivity.class).setup().get();
		// Waits on the error toast; once it appears the dialog must be closed and the footer shows
		// its no-more text.
		waitUntil(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("没有更多了哦", text(a, R.id.load_more));
	}

	@Test
	public void anOrderPaidSinceTheListLoadedIsRefusedOnThePayScreen() {
		login("hasty");
		int orderId = order(1);
		WaitPayActivity a = openWithOneOrder();
		ListView list = list(a);
		// Pays on the server after the list has loaded, so the row still offers pay. The pay
		// screen must then refuse with an error toast and leave the amount empty.
		pay(orderId);

		list.getChildAt(0).findViewById(R.id.item_pay_btn).performClick();
		PayOrderActivity again = next(a, PayOrderActivity.class);
		waitUntil(() -> "订单信息错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(again, R.id.payorder_cash_tv));
	}
}

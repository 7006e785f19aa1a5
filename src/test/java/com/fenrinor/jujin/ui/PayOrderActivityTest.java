/*
 * Tests the pay screen for an unpaid order: the shown totals, changing the number, paying part
 * with score, picking a voucher, the Alipay and WeChat answers, and the result screen. In @Before,
 * Core calls place the order on the server, the screen is opened with the order id, and both
 * payment answers are set to unpaid. Paid outcomes share assertPaidAndShown, which checks the
 * server's record and PayResultActivity's text.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.text;
import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.PayResultModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the pay screen, its voucher picker, the payment stand-ins and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderActivityTest extends StubServerTest {

	/**
	 * Reads and changes server data directly, using the logged-in user's Constant.UID and
	 * Constant.TOKEN.
	 */
	private final Core core = Core.getInstance();
	private int orderId;
	/**
	 * Kept so tests can drive the pay screen's lifecycle: stop it behind the voucher picker,
	 * restart it, or hand it a new intent.
	 */
	private ActivityController<PayOrderActivity> controller;
	private PayOrderActivity activity;

	/** A new user (logged in as the app does) with an unpaid order for goods 1 (98 yuan), on its pay screen. */
	@Before
	public void orderAndOpenThePayScreen() {
		server.reset();
		server.useAsProxy();
		// Both payment answers are static settings, so they are reset to unpaid before any test
		// turns one on.
		PayTask.setPaid(false);
		WXAPIFactory.setPayPaid(false);
		login("pay-test", "付款", 1);
		orderId = core.orders(Constant.UID, Constant.TOKEN, 1).order_id;
		Intent intent = new Intent().putExtra("order_id", orderId);
		controller = Robolectric.buildActivity(PayOrderActivity.class, intent).setup();
		activity = controller.get();
		// The order loads asynchronously, and the cash total appearing marks the screen as ready.
		waitUntil(() -> text(activity, R.id.payorder_cash_tv).length() > 0);
	}

	@Test
	public void showsTheUnpaidOrderAndItsGoodsRowOpensTheGoods() {
		assertEquals("老码头双人套餐", text(activity, R.id.payorder_name));
		assertEquals("98.0元", text(activity, R.id.payorder_price_tv));
		assertEquals("支持随时退款", text(activity, R.id.payorder_refund));
		assertEquals("1", text(activity, R.id.payordr_number_count));
		assertEquals("未使用", text(activity, R.id.payordr_vouchers_count));
		assertEquals("0", text(activity, R.id.payordr_integar_count));
		assertEquals("98.0元", text(activity, R.id.payorder_cash_tv));
		waitUntil(() -> ((ImageView) activity.findViewById(R.id.payorder_img)).getDrawable() != null);

		activity.findViewById(R.id.payorder_details_layout).performClick();
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals(TuangouDetailsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(1, goods.getIntExtra("id", -1));
	}

	@Test
	public void changesTheNumber() {
		activity.findViewById(R.id.orders_number_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// One press of plus raises the number from 1 to 2, so after confirming, the cash becomes 2
		// × 98.0 = 196.0 yuan.
		dialog.findViewById(R.id.dialog_plus_btn).performClick();
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		waitUntil(() -> text(activity, R.id.payordr_number_count).equals("2"));
		assertEquals("196.0元", text(activity, R.id.payorder_cash_tv));
	}

	@Test
	public void usesScore() {
		activity.findViewById(R.id.orders_integar_info).performClick();
		assertEquals("积分", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_title)).getText());
		activity.findViewById(R.id.orders_integar_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input_ed)).setText("200");
		// Plus adds 100 to the typed 200, giving 300 score. That is shown as 3.0 yuan off, which
		// takes the cash from 98.0 to 95.0 yuan.
		dialog.findViewById(R.id.dialog_plus_btn).performClick();
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		waitUntil(() -> text(activity, R.id.payordr_integar_count).equals("300"));
		assertEquals("-3.0元", text(activity, R.id.orders_integar_money_tv));
		assertEquals("95.0元", text(activity, R.id.payorder_cash_tv));
	}

	@Test
	public void scoreWorthMoreThanWhatTheVoucherLeavesIsRefused() {
		// A second user and order replace the @Before ones: 3 units of goods 10, less the first
		// listed voucher, leave 1.7 yuan to pay. At the rate shown in usesScore (300 score for 3.0
		// yuan), 200 score is worth 2.0 yuan, which is more than remains.
		login("score-voucher", "积分", 1);
		int order = core.orders(Constant.UID, Constant.TOKEN, 10).order_id;
		assertEquals(0, core.goodsNumber(Constant.UID, Constant.TOKEN, order, "3").mError);
		int tenYuan = core.getVouchersList(Constant.UID, Constant.TOKEN).list.get(0).vid;
		assertEquals(0, core.useVoucherResult(Constant.UID, Constant.TOKEN, order, tenYuan).mError);
		PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class,
				new Intent().putExtra("order_id", order)).setup().get();
		waitUntil(() -> text(pay, R.id.payorder_cash_tv).equals("1.7元"));

		pay.findViewById(R.id.orders_integar_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input_ed)).setText("200");
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		waitUntil(() -> "积分抵现不得大于商品总价".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal arrives as a toast, and the shown score stays 0.
		assertEquals("0", text(pay, R.id.payordr_integar_count));
	}

	@Test
	public void picksAVoucherRefusesTheExpiredOneAndShowsTheAppliedOne() {
		activity.findViewById(R.id.orders_vouchers_layout).performClick();
		UseVouchersActivity vouchers = next(activity, UseVouchersActivity.class);
		// The picker opens on top, so the pay screen is paused and stopped as the system would do.
		// Restarting it later is what makes it reload the applied voucher.
		controller.pause().stop();
		ListView list = (ListView) vouchers.findViewById(R.id.usevouchers_listview);
		waitUntil(() -> list.getChildCount() == 3);

		// Row 1 is expected to be the expired voucher, so using it toasts and the picker stays
		// open.
		list.performItemClick(list.getChildAt(1), 1, 1);
		vouchers.findViewById(R.id.usevouchers_user_btn).performClick();
		assertEquals("请选择未过期或者未选择的代金券 ！", ShadowToast.getTextOfLatestToast());
		assertFalse(vouchers.isFinishing());

		list.performItemClick(list.getChildAt(0), 0, 0);
		vouchers.findViewById(R.id.usevouchers_user_btn).performClick();
		waitUntil(vouchers::isFinishing);
		controller.restart().resume();
		// The 10.0 yuan voucher leaves 98.0 − 10.0 = 88.0 yuan to pay.
		waitUntil(() -> text(activity, R.id.payordr_vouchers_count).equals("10.0元"));
		assertEquals("88.0元", text(activity, R.id.payorder_cash_tv));
	}

	@Test
	public void anUnpaidAlipayAnswerSaysSoAndLeavesTheOrderUnpaid() {
		activity.findViewById(R.id.payorder_zfb_layout).performClick();
		activity.findViewById(R.id.payorder_pay_btn).performClick();
		waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// The order info passed to PayTask must carry the server's order number. An unpaid answer
		// must start nothing, keep the screen open and leave payment_status at "0".
		assertTrue(PayTask.lastOrderInfo.contains(core.nopayorderinfo(Constant.UID, Constant.TOKEN, orderId).order_number));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertEquals("0", core.getPayResult(Constant.UID, Constant.TOKEN, orderId).payment_status);
	}

	@Test
	public void aPaidAlipayAnswerPaysTheOrderAndShowsTheCode() {
		PayTask.setPaid(true);
		activity.findViewById(R.id.payorder_zfb_layout).performClick();
		activity.findViewById(R.id.payorder_pay_btn).performClick();
		assertEquals(Constant.paybyZFB, StatService.eventIds.get(StatService.eventIds.size() - 1));
		assertPaidAndShown();
	}

	@Test
	public void aPaidWeChatAnswerComesBackThroughWXPayEntryAndPaysTheOrder() {
		WXAPIFactory.setPayPaid(true);
		activity.findViewById(R.id.payorder_wx_layout).performClick();
		activity.findViewById(R.id.payorder_pay_btn).performClick();
		assertEquals(Constant.paybyWeChat, StatService.eventIds.get(StatService.eventIds.size() - 1));
		// The WeChat answer comes as an intent for WXPayEntryActivity. It is created by hand,
		// finishes at once, and starts PayOrderActivity again.
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();
		assertTrue(entry.isFinishing());
		Intent back = shadowOf(entry).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), back.getComponent().getClassName());
		// The intent is delivered to the existing pay screen rather than a new one, so
		// assertPaidAndShown checks the same activity.
		controller.newIntent(back);
		assertPaidAndShown();
	}

	@Test
	public void sharingThePaidOrderFromTheResultScreenReportsItForScore() {
		// The order is marked paid directly through Core. Constant.order_id is set because
		// PayResultActivity reads the order from it, just as the pay screen sets it before opening
		// the result.
		assertEquals(0, core.changeOrderSatus(Constant.UID, Constant.TOKEN, orderId, 1).mError);
		Constant.order_id = orderId;
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class).setup().get();
		waitUntil(() -> text(result, R.id.result_status_tv).length() > 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_tip_dialog_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_qq_layout).performClick();
		waitUntil(() -> "已完成".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// 520 is 20 above the +500 that a new registration credits in the score history test, so
		// the QQ share must have added score.
		assertEquals("520", core.getMainInfo(Constant.UID, Constant.TOKEN).mScore);
	}

	@Test
	public void withoutTheServerTheResultScreenSaysSo() {
		Constant.order_id = orderId;
		offline();
		// With the server down, the result screen must toast the unknown-error message and close
		// its loading dialog.
		Robolectric.buildActivity(PayResultActivity.class).setup();
		waitUntil(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void assertPaidAndShown() {
		// Peeking waits for the result screen's launch without consuming it, so next() can still
		// open that screen afterwards.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(activity.isFinishing());
		assertEquals(orderId, Constant.order_id);
		PayResultActivity result = next(activity, PayResultActivity.class);
		waitUntil(() -> text(result, R.id.result_status_tv).length() > 0);
		PayResultModel paid = core.getPayResult(Constant.UID, Constant.TOKEN, orderId);
		// payment_status "2" marks the order as paid, and the code on the result screen must be
		// the server's password for the order.
		assertEquals("2", paid.payment_status);
		assertNotNull(paid.password);
		assertEquals("已付款", text(result, R.id.result_status_tv));
		assertEquals("消费码 : " + paid.password, text(result, R.id.result_pw_tv));
	}

}

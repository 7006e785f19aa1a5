/*
 * Tests the paid orders list. paidOrder builds the state through the app's own Core calls: it
 * orders, pays, and optionally has the server consume the code. Consuming decides the row's status
 * text and whether grading is offered. open waits until both the adapter count and the laid-out
 * children equal the rows plus the footer, so getChildAt indexes point at real rows. row finds a
 * row by goods name. The tests cover opening details, deleting, sharing for score, and grading.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.text;
import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.DingdanModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.view.PullToRefreshListView;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YetPayActivityTest extends ShopperTestBase {

	/** A paid order of the goods; consumed by the merchant when asked. */
	private static int paidOrder(int goodsId, boolean consumed) {
		int orderId = order(goodsId);
		// pay returns the order's consumption code, which is needed to consume the order.
		String code = pay(orderId);
		// Consuming the code stands for the merchant's step; without it the order stays
		// unconsumed.
		if (consumed) server.useCode(code);
		return orderId;
	}

	private static ListView list(YetPayActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.yetpay_listview)).getRefreshableView();
	}

	/** Opens the paid orders as 我的 does and waits for that many rows (plus the footer) laid out. */
	private static YetPayActivity open(int rows) {
		YetPayActivity a = Robolectric.buildActivity(YetPayActivity.class).setup().get();
		ListView list = list(a);
		// Both counts include the footer: the adapter count shows the data arrived, and the child
		// count shows the rows are laid out.
		waitUntil(() -> list.getAdapter().getCount() == rows + 1 && list.getChildCount() == rows + 1);
		return a;
	}

	@Test
	public void listsThePaidOrdersKeepsThemInTheCacheAndARowOpensItsDetails() {
		login("payer");
		int orderId = paidOrder(1, false);
		YetPayActivity a = open(1);
		View row = list(a).getChildAt(0);
		assertEquals("老码头双人套餐", text(row, R.id.dingdan_item_name_tv));
		assertEquals("未消费", text(row, R.id.dingdan_item_yetpay));
		// An unconsumed order offers no grading button; the grading test sees it visible once the
		// order is consumed.
		assertEquals(View.GONE, row.findViewById(R.id.dingdan_item_val_btn).getVisibility());
		// The screen also writes paid orders to the local DB. The base class empties the DB before
		// each test, so exactly this order is found there.
		List<DingdanModel> cached = DBService.getInstence(a).getYetPayData();
		assertEquals(1, cached.size());
		assertEquals(orderId, cached.get(0).id);

		row.performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(OrdersDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(orderId, details.getIntExtra("order_id", -1));
	}

	@Test
	public void deletingAConsumedOrderAsksThenRemovesItOnTheServer() {
		login("tidy");
		paidOrder(1, true);
		YetPayActivity a = open(1);
		View row = list(a).getChildAt(0);
		assertEquals("已消费", text(row, R.id.dingdan_item_yetpay));
		row.findViewById(R.id.dingdan_item_delete_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单删除后将无法恢复.", shadowOf(ask).getMessage().toString());
		// Only the positive button deletes; afterwards only the footer remains and the server
		// lists no paid orders.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list(a).getAdapter().getCount() == 0 + 1);
		assertEquals(0, Core.getInstance().getYetPayList(Constant.UID, Constant.TOKEN, 1).totalCount);
	}

	@Test
	public void aDeleteThatFailsSaysSoAndKeepsTheList() {
		login("offline-tidy");
		paidOrder(1, true);
		YetPayActivity a = open(1);
		// Goes offline only after the list has loaded, so only the delete request fails and the
		// adapter keeps the row plus the footer.
		offline();
		list(a).getChildAt(0).findViewById(R.id.dingdan_item_delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "删除订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1 + 1, list(a).getAdapter().getCount());
	}

	/** The laid-out row of the order for that goods. */
	private static View row(YetPayActivity a, String goodsName) {
		ListView list = list(a);
		// Stops one short of the child count to skip the footer, which is the last child.
		for (int i = 0; i < list.getChildCount() - 1; i++)
			if (text(list.getChildAt(i), R.id.dingdan_item_name_tv).equals(goodsName)) return list.getChildAt(i);
		throw new AssertionError("no row " + goodsName);
	}

	/** Taps the row's share button, then 分享 in the tip, then the channel in the share dialog. */
	private static void share(YetPayActivity a, String goodsName, int channel) {
		ImageView image = row(a, goodsName).findViewById(R.id.dingdan_item_head);
		// The row's picture must have loaded before sharing starts.
		waitUntil(() -> image.getDrawable() != null);
		row(a, goodsName).findViewById(R.id.dingdan_item_share_btn).performClick();
		// Sharing takes two dialogs: a tip with its own share button, then the dialog that offers
		// the channels.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_tip_dialog_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(channel).performClick();
	}

	private static String score() {
		return Core.getInstance().getMainInfo(Constant.UID, Constant.TOKEN).mScore;
	}

	@Test
	public void sharingAnOrderReportsItAndTheServerAddsScoreOnce() {
		login("proud");
		// Paid orders of goods 1 and 7; the fresh user's score starts at 500.
		paidOrder(1, false);
		paidOrder(7, false);
		YetPayActivity a = open(2);
		assertEquals("500", score());

		share(a, "老码头双人套餐", R.id.share_wechat_layout);
		SendMessageToWX.Req req = WXAPIFactory.lastSendMessageReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://www.store.example/poweron/index.php?s=/Api/Web/goods/id/1",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("聚劲团帮我省了70元，打败了56%的人，我是真正的省钱达人，不服来挑战！", req.message.title);
		// Sharing is reported to the server. The wait holds until the list again has two rows plus
		// the footer and the goods-1 row's model, kept as its tag under R.layout.dingdan_item, has
		// is_shared set to 1.
		waitUntil(() -> list(a).getChildCount() == 3
				&& ((DingdanModel) row(a, "老码头双人套餐").getTag(R.layout.dingdan_item)).is_shared == 1);
		// One share adds 20, so 500 becomes 520. Sharing goods 7 then gives 540, so each order's
		// share counts once.
		assertEquals("520", score());
		row(a, "老码头双人套餐").findViewById(R.id.dingdan_item_share_btn).performClick();
		// Tapping share on an order already shared leaves no dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		share(a, "金海岸午餐自助", R.id.share_qq_layout);
		// The QQ share and its score arrive asynchronously, so both are waited for together.
		waitUntil(() -> QQShare.lastShareParams != null && "540".equals(score()));
		assertEquals("http://www.store.example/poweron/index.php?s=/Api/Web/goods/id/7",
				QQShare.lastShareParams.getString("targetUrl"));
	}

	@Test
	public void gradingSendsTheStarsAndASecondGradingShowsTheAlreadyGradedMessage() {
		login("critic");
		paidOrder(4, true);
		YetPayActivity a = open(1);
		View grade = list(a).getChildAt(0).findViewById(R.id.dingdan_item_val_btn);
		// The order was consumed, so the grading button is shown.
		assertEquals(View.VISIBLE, grade.getVisibility());

		grade.performClick();
		EvaluationActivity first = next(a, EvaluationActivity.class);
		first.findViewById(R.id.evaluation_four_img).performClick();
		// Picks the fourth star and submits; the screen finishing marks success, and the goods'
		// average then reads 4.0.
		first.findViewById(R.id.evaluation_submit_btn).performClick();
		waitUntil(first::isFinishing);
		assertEquals("4.0", Core.getInstance().getGoodsDetails(Constant.UID, Constant.TOKEN, 4).scoreModel.avg_score);

		// Grading the same order again is refused with a toast, and the screen stays open.
		grade.performClick();
		EvaluationActivity second = next(a, EvaluationActivity.class);
		second.findViewById(R.id.evaluation_submit_btn).performClick();
		waitUntil(() -> "商品已经评价".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
	}
}

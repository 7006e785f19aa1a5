/*
 * Drives the goods details screen under Robolectric against the stub server. Each test opens the
 * screen with a goods id in the "id" extra and waits for the server's answer to fill the views. It
 * then clicks controls and checks the intents started, the dialogs and toasts, the share requests,
 * or the server's state read back through Core. The base class resets the server and signs out
 * before each test, so a test that needs a user calls login first and sees only the orders and
 * favourites it makes itself.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.text;
import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.model.WaitPayModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TuangouDetailsActivityTest extends ShopperTestBase {

	/** Opens the details as the lists do (extra "id") and waits for the goods and the recommended list. */
	static TuangouDetailsActivity open(int goodsId) {
		// The screen takes the goods id from the "id" extra; the intent a recommended row starts
		// is checked under the same key.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuangouDetailsActivity.class).putExtra("id", goodsId);
		// setup drives the activity through create, start, resume and visible, so its views exist
		// and are laid out before the wait below.
		TuangouDetailsActivity a = Robolectric.buildActivity(TuangouDetailsActivity.class, intent).setup().get();
		ListView recommended = a.findViewById(R.id.tuan_jp_listview);
		// Waits on three signs rather than one: a non-empty name shows the goods answer arrived,
		// and a set adapter with at least one child shows the recommended list has loaded and laid
		// out a row, which later clicks on getChildAt(0) need.
		waitUntil(() -> text(a, R.id.tg_name_tv).length() > 0 && recommended.getAdapter() != null
				&& recommended.getChildCount() > 0);
		return a;
	}

	@Test
	public void showsTheServersGoodsAndKeepsTheBuyBarOnScreenWhileScrolling() {
		TuangouDetailsActivity a = open(1);
		// Goods 1 on the stub server carries exactly these values; prices are compared as the
		// shown text, so 98.0 rather than 98.
		assertEquals("老码头双人套餐", text(a, R.id.tg_name_tv));
		assertEquals("招牌锅底+精品肥牛，2人餐", text(a, R.id.tuan_description_tv));
		assertEquals("98.0", text(a, R.id.buy_price_tv));
		assertEquals("168.0", text(a, R.id.buy_oldprice_two_tv));
		assertEquals("已售520", text(a, R.id.tuan_sold_tv));
		assertEquals("还有61天过期", text(a, R.id.tuan_time_tv));
		assertEquals("有效期内每天 10:00-22:00", text(a, R.id.tuan_valid_time_tv));
		assertEquals("请提前出示消费码，仅限堂食，不提供发票", text(a, R.id.tuan_notice_tv));
		assertEquals(4, ((ListView) a.findViewById(R.id.tuangoudetials_listview)).getAdapter().getCount());
		assertEquals("4.6分", text(a, R.id.evluation_avg_score_tv));
		assertEquals("63人参与评价", text(a, R.id.evluation_counts));

		// The screen has two buy bars, one inline in the scrolled content and one pinned; before
		// any scroll both share the same top.
		android.view.View inline = a.findViewById(R.id.tgdetails_buy_layout);
		android.view.View pinned = a.findViewById(R.id.top_buy_layout);
		assertEquals(inline.getTop(), pinned.getTop());
		com.fenrinor.jujin.view.MyScrollView scroll = a.findViewById(R.id.scrollView);
		// Scrolling 60 pixels past the inline bar's top must carry the pinned bar along, so that
		// it stays at the visible top: if the inline top were 400, scrollY becomes 460 and the
		// pinned bar's top must also be 460.
		scroll.scrollTo(0, inline.getTop() + 60);
		// Confirms the content was long enough to scroll the full distance, so the next check
		// isn't made against a clamped scroll.
		assertEquals(inline.getTop() + 60, scroll.getScrollY());
		assertEquals(scroll.getScrollY(), pinned.getTop());
	}

	@Test
	public void offlineTheDetailsSaySoAndTheirControlsOpenNothing() {
		// The user signs in while the server is still up, so only the goods request fails.
		login("offline-buyer");
		offline();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuangouDetailsActivity.class).putExtra("id", 1);
		TuangouDetailsActivity a = Robolectric.buildActivity(TuangouDetailsActivity.class, intent).setup().get();
		// The loading dialog closing shows the failed request has been handled.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("服务器错误！", ShadowToast.getTextOfLatestToast());
		// Clicks every control that would open a screen, a call or a share; with no goods loaded,
		// none of them may start an activity.
		for (int id : new int[] {R.id.tuangoudetails_album_tv, R.id.buy_btn, R.id.share_layout, R.id.collect_layout,
				R.id.tuan_businesses_details_layout, R.id.tuan_phone_layout})
			a.findViewById(id).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// Only the loading dialog was ever shown, so the share control opened no share dialog
		// either.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void recommendedGoodsShopRowAndPhoneRowOpenTheirScreens() {
		TuangouDetailsActivity a = open(1);
		ListView recommended = a.findViewById(R.id.tuan_jp_listview);
		// Goods 1 has five recommended goods; the first row opens this same screen class for goods
		// 15.
		assertEquals(5, recommended.getAdapter().getCount());
		recommended.performItemClick(recommended.getChildAt(0), 0, 0);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(TuangouDetailsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(15, goods.getIntExtra("id", -1));

		// The shop row passes shop id 1 under the same "id" key.
		a.findViewById(R.id.tuan_businesses_details_layout).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(BusinessesDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("id", -1));

		a.findViewById(R.id.tuan_phone_layout).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// The phone row starts ACTION_CALL, not a dial screen, with the shop's number as a tel:
		// URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0731-88880001"), call.getData());
	}

	@Test
	public void albumShowsTheGoodsPhotosAndAPhotoOpensThePagerAtIt() {
		TuangouDetailsActivity a = open(1);
		a.findViewById(R.id.tuangoudetails_album_tv).performClick();
		AlbumActivity album = next(a, AlbumActivity.class);
		GridView grid = album.findViewById(R.id.album_gridview);
		// Waiting for four laid-out children, not just an adapter count, makes sure the view at
		// index 2 exists before it is clicked.
		waitUntil(() -> grid.getChildCount() == 4);
		grid.getChildAt(2).performClick();
		ImagePagerActivity pager = next(album, ImagePagerActivity.class);
		ViewPager viewPager = pager.findViewById(R.id.pager);
		assertEquals(4, viewPager.getAdapter().getCount());
		// The photo at index 2 opens the pager at index 2, which the indicator shows one-based as
		// 3/4; moving to index 3 makes it 4/4.
		assertEquals(2, viewPager.getCurrentItem());
		assertEquals("3/4", text(pager, R.id.indicator));
		viewPager.setCurrentItem(3);
		assertEquals("4/4", text(pager, R.id.indicator));
	}

	@Test
	public void collectAsksForLoginThenAddsAndRemovesTheFavourite() {
		TuangouDetailsActivity a = open(3);
		a.findViewById(R.id.collect_layout).performClick();
		// With no signed-in user, the collect control only sends the user to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login("collector");
		// A new screen is opened after login; its label is checked before any tap to show it
		// starts out not collected.
		a = open(3);
		assertEquals("收藏", text(a, R.id.collect_tv));
		a.findViewById(R.id.collect_layout).performClick();
		// Effectively-final copy for the lambdas, because a is reassigned above.
		TuangouDetailsActivity shown = a;
		waitUntil(() -> text(shown, R.id.collect_tv).equals("取消收藏"));
		// Each toggle is checked twice: once on the label and once on the favourites list the
		// server returns.
		assertEquals(List.of(3), favourites());

		a.findViewById(R.id.collect_layout).performClick();
		waitUntil(() -> text(shown, R.id.collect_tv).equals("收藏"));
		assertEquals(List.of(), favourites());
	}

	/**
	 * Reads the signed-in user's favourites as goods ids through Core; the first page is enough
	 * for a user with at most one favourite.
	 */
	private static List<Integer> favourites() {
		List<Integer> ids = new ArrayList<>();
		for (ShopInfoModel m : Core.getInstance().getCollectGoodsList(Constant.UID, Constant.TOKEN, 1).list) ids.add(m.id);
		return ids;
	}

	@Test
	public void shareSendsTheGoodsPageToWeChatChatTimelineAndQQ() {
		TuangouDetailsActivity a = open(2);
		android.widget.ImageView image = a.findViewById(R.id.tuangoudetails_img);
		// Waits for the goods picture to load before sharing; the next test covers the case where
		// it hasn't.
		waitUntil(() -> image.getDrawable() != null);
		// Page link expected on all three channels, ending in the goods id 2.
		String link = "http://www.shop.example/poweron/index.php?s=/Api/Web/goods/id/2";
		int[] rows = {R.id.share_wechat_layout, R.id.share_friend_layout, R.id.share_qq_layout};
		for (int row : rows) {
			// The share dialog is opened again for each channel because tapping a channel must
			// close it.
			a.findViewById(R.id.share_layout).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(row).performClick();
			assertTrue(!dialog.isShowing());
			// The two WeChat rows differ only in scene: the chat row sends WXSceneSession and the
			// timeline row WXSceneTimeline. QQ is checked after the loop.
			if (row != R.id.share_qq_layout) {
				SendMessageToWX.Req req = WXAPIFactory.lastSendMessageReq;
				assertEquals(row == R.id.share_wechat_layout ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline, req.scene);
				assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
				assertEquals("老码头四人套餐", req.message.title);
			}
		}
		// The base class clears the QQ params before each test, so a non-null value can only come
		// from this share; the test waits for it rather than reading it at once.
		waitUntil(() -> QQShare.lastShareParams != null);
		assertEquals(link, QQShare.lastShareParams.getString("targetUrl"));
		assertEquals("老码头四人套餐", QQShare.lastShareParams.getString("title"));
	}

	@Test
	public void shareToWeChatWhileThePictureIsStillOnItsWay() throws Exception {
		// The server holds back images, so the goods picture has not arrived when share is tapped.
		server.holdImages();
		// Earlier tests in this JVM may have put the picture in the app's memory cache.
		ImageCache.getInstance(RuntimeEnvironment.getApplication());
		// get(null) reads mLruCache as a static field; evicting every entry removes any copy of
		// the picture left by an earlier test.
		Field memory = ImageCache.class.getDeclaredField("mLruCache");
		memory.setAccessible(true);
		((LruCache<?, ?>) memory.get(null)).evictAll();
		// Cleared so the request checked below can only come from this tap.
		WXAPIFactory.lastSendMessageReq = null;
		TuangouDetailsActivity a = open(2);
		a.findViewById(R.id.share_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_layout).performClick();
		// Read right after the tap without waiting: even with no picture yet, the WeChat request
		// must already be sent and carry a non-empty thumbnail.
		SendMessageToWX.Req req = WXAPIFactory.lastSendMessageReq;
		assertEquals("http://www.shop.example/poweron/index.php?s=/Api/Web/goods/id/2",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void buyAsksForLoginThenPlacesTheOrderAndOpensThePayScreen() {
		TuangouDetailsActivity a = open(1);
		// Without a signed-in user, buying only opens the login screen.
		a.findViewById(R.id.buy_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login("buyer");
		TuangouDetailsActivity b = open(1);
		// The order is placed over the network, so the test waits until a started activity can be
		// peeked before taking it.
		b.findViewById(R.id.buy_two_btn).performClick();
		waitUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
		Intent pay = shadowOf(b).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		// The fresh user's only unpaid order must be the one whose id the pay screen received.
		WaitPayModel unpaid = Core.getInstance().getWaitPayList(Constant.UID, Constant.TOKEN, 1);
		assertEquals(1, unpaid.list.size());
		assertEquals(unpaid.list.get(0).id, pay.getIntExtra("order_id", -1));
	}
}

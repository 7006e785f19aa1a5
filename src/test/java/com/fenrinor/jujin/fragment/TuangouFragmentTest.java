/*
 * Drives the home tab inside a fully set-up MainActivity against the test server and checks what
 * it shows and what it starts. open() stores an area in preferences and sets Constant.AGENT_ID
 * before building the activity, so it must run before the view helpers, which all read from the
 * `home` view it finds. list(), goods(), footer(), grid() and ad() pull the inner list, its goods
 * adapter, the footer row, the category grid and the ad image out of that view. Tests wait on them
 * with waitUntil because the loads finish asynchronously, and some tests point the HTTP proxy at a
 * socket that never answers so that a load stays pending.
 */
package com.fenrinor.jujin.fragment;

import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.MainActivity;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.AreaModel;
import com.fenrinor.jujin.model.GridViewItem;
import com.fenrinor.jujin.model.SearchModel;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.ui.AreaActivity;
import com.fenrinor.jujin.ui.ClassSearchActivity;
import com.fenrinor.jujin.ui.FlashSaleActivity;
import com.fenrinor.jujin.ui.Lists;
import com.fenrinor.jujin.ui.MoreClassActivity;
import com.fenrinor.jujin.ui.TuangouDetailsActivity;
import com.fenrinor.jujin.ui.WebActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 4: the home tab as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class TuangouFragmentTest extends StubServerTest {

	/**
	 * Set by open(); every test calls open() before using them, and a second open() replaces all
	 * three.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private View home;

	@Before
	public void setUp() {
		// Each test starts with requests going to `server`; tests that go offline or stall switch
		// back with this same call.
		server.useAsProxy();
		// Constant.isRefresh is static, so a value left by an earlier test would carry over into
		// this test's activity.
		Constant.isRefresh = false;
	}

	private void open(int agentId, String name) {
		AreaModel area = new AreaModel();
		area.aId = agentId;
		area.name = name;
		// The stored area and the static agent id are both set before the activity is built,
		// because setup() runs the tab's first load; the stored name is what the area label later
		// shows.
		PreferenceUtils.setAreaModel(RuntimeEnvironment.getApplication(), area);
		Constant.AGENT_ID = agentId;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		home = main.findViewById(R.id.content_tuangou);
	}

	private ListView list() {
		// PullToRefreshListView wraps the real ListView, and the helpers below work on that inner
		// list.
		return ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
	}

	private ListAdapter goods() {
		// The list's adapter also counts the header and footer rows, so goods() unwraps it and
		// getCount() gives the number of goods alone.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private int goodsId(int position) {
		return ((ShopInfoModel) goods().getItem(position)).id;
	}

	/**
	 * Collected as a set so that the cached-start test compares contents without depending on
	 * order.
	 */
	private Set<Integer> goodsIds() {
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < goods().getCount(); i++) {
			ids.add(goodsId(i));
		}
		return ids;
	}

	private TextView footer() {
		ListAdapter all = list().getAdapter();
		// The last position of the wrapping adapter is the footer. For footer positions
		// HeaderViewListAdapter returns the footer view itself, so clicks and text read through it
		// act on the live footer.
		return (TextView) all.getView(all.getCount() - 1, null, list()).findViewById(R.id.load_more);
	}

	private GridView grid() {
		return (GridView) home.findViewById(R.id.tuangou_gridview);
	}

	private ImageView ad() {
		return (ImageView) home.findViewById(R.id.tuangou_ads_img);
	}

	@Test
	public void theAreasGoodsComeTenAPageTheFooterLoadsTheRestAndPullingReloadsPageOne() {
		open(1, "长沙");
		// Area 1 has 16 goods: the first page brings 10, and the footer click adds the other 6 (10
		// + 6 = 16), with id 9 in the last place.
		waitUntil(() -> goods().getCount() == 10);
		assertEquals("长沙", ((TextView) home.findViewById(R.id.tuangou_area_tv)).getText().toString());
		assertEquals(5, goodsId(0));
		footer().performClick();
		waitUntil(() -> goods().getCount() == 16);
		assertEquals(9, goodsId(15));

		// A pull reloads page one instead of appending, so the count drops back to 10. Another
		// footer click reaching 16 again shows that the page counter was reset.
		Lists.pull((PullToRefreshListView) home.findViewById(R.id.listview));
		waitUntil(() -> goods().getCount() == 10);
		assertEquals(5, goodsId(0));
		footer().performClick();
		waitUntil(() -> goods().getCount() == 16);
	}

	@Test
	public void theFooterAsksForNoFurtherPageOnceAllGoodsAreLoaded() {
		open(2, "株洲");
		// Area 2 has only 4 goods, fewer than the page size of 10, so the footer click asks for
		// nothing and its text does not change.
		waitUntil(() -> goods().getCount() == 4);
		footer().performClick();
		assertEquals("点击加载更多", footer().getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.content_businesses).getVisibility());
		assertEquals(View.GONE, home.getVisibility());
	}

	@Test
	public void aPullWithNoNetworkOrNoAnswerEndsTheSpinnerAndTheNextPageBringsTheFooterBack() {
		open(1, "长沙");
		waitUntil(() -> goods().getCount() == 10);
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.listview);
		// With the server unreachable the pull must still end: the spinner stops and the footer is
		// hidden.
		offline();
		Lists.pull(pull);
		waitUntil(() -> !Lists.refreshing(pull) && footer().getVisibility() == View.GONE);
		server.useAsProxy();

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the pull is refused before any request is made, so refreshing is
		// already false without a wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		Lists.pull(pull);
		assertFalse(Lists.refreshing(pull));
		// Restoring the saved NetworkInfo lets the next pull reload page one, and the footer
		// returns with it.
		shadowOf(cm).setActiveNetworkInfo(network);
		Lists.pull(pull);
		waitUntil(() -> goods().getCount() == 10 && footer().getVisibility() == View.VISIBLE);
	}

	@Test
	public void theLastRunsGoodsAdAndCategoriesShowBeforeTheNetworkAnswers() throws Exception {
		open(1, "长沙");
		// This first run fills the list, the 5-cell grid and the ad, and the next start is
		// expected to show them from what this run saved.
		waitUntil(() -> goods().getCount() == 10 && grid().getAdapter().getCount() == 5 && ad().getDrawable() != null);
		Set<Integer> firstPage = goodsIds();
		// Destroying the first activity makes the next open() build a new one, which has only the
		// saved data to show until its requests are answered.
		controller.pause().stop().destroy();

		// A ServerSocket that is bound but never accepts leaves every proxied request waiting, so
		// the assertions inside this block see only what the new activity shows before any answer
		// arrives.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			open(1, "长沙");
			assertEquals(10, goods().getCount());
			assertEquals(firstPage, goodsIds());
			assertEquals(5, grid().getAdapter().getCount());
			assertEquals("美食", ((GridViewItem) grid().getAdapter().getItem(0)).titleName);
			assertNotNull(ad().getDrawable());
			assertEquals(View.VISIBLE, home.findViewById(R.id.tuangou_delete_layout).getVisibility());
		}
		// After the socket closes, the tab gives up the saved data: the grid falls to one cell and
		// the list to no goods.
		waitUntil(() -> grid().getAdapter().getCount() == 1 && goods().getCount() == 0);
	}

	@Test
	public void theAdShowsOnceDownloadedOpensItsGoodsAndTheCrossHidesIt() {
		open(1, "长沙");
		// The banner is only checked once the ad picture has downloaded. Its tap opens goods 5,
		// which is also the first goods of area 1.
		waitUntil(() -> ad().getDrawable() != null);
		View banner = home.findViewById(R.id.tuangou_delete_layout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		ad().performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(TuangouDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(5, details.getIntExtra("id", 0));

		// The cross hides the whole banner layout, not just the image.
		home.findViewById(R.id.tuangou_delete_img).performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void theCategoryGridOpensACategoryAndTheMoreCell() {
		open(1, "长沙");
		// The adapter count alone is not enough before clicking cells, because the grid's child
		// views must also be laid out; the fifth cell is the more-categories entry.
		waitUntil(() -> grid().getAdapter().getCount() == 5 && grid().getChildCount() == 5);
		assertEquals("更多分类", ((TextView) grid().getChildAt(4).findViewById(R.id.textview_item)).getText().toString());

		// The first cell passes its category to the search screen as a serializable SearchModel
		// with cid 1 and the cell's name.
		grid().getChildAt(0).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassSearchActivity.class.getName(), search.getComponent().getClassName());
		SearchModel model = (SearchModel) search.getSerializableExtra("model");
		assertEquals(1, model.cid);
		assertEquals("美食", model.name);

		grid().getChildAt(4).performClick();
		assertEquals(MoreClassActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFlashSaleEntryListsTheLimitedGoodsEachOpeningItsGoods() {
		open(1, "长沙");
		// The timed-sale image opens FlashSaleActivity, which loads its own list.
		home.findViewById(R.id.tuangou_timed_img).performClick();
		FlashSaleActivity flash = next(main, FlashSaleActivity.class);
		ListView sale = ((PullToRefreshListView) flash.findViewById(R.id.flashcalse_listview)).getRefreshableView();
		// The sale list has three rows, and the last one is the footer, which already shows its
		// end-of-list text.
		waitUntil(() -> sale.getAdapter().getCount() == 3 && sale.getChildCount() == 3);
		assertEquals("没有更多了哦", ((TextView) sale.getChildAt(2).findViewById(R.id.load_more)).getText().toString());

		// Row 1 opens goods 6 from FlashSaleActivity itself, so the started intent is read from
		// the flash activity's shadow and not from main's.
		sale.performItemClick(sale.getChildAt(1), 1, 1);
		Intent details = shadowOf(flash).getNextStartedActivity();
		assertEquals(TuangouDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(6, details.getIntExtra("id", 0));
	}

	@Test
	public void theFlashSaleFooterAsksNothingBeforeTheFirstPageIsInAndComesBackWithAPageAfterAFailedLoad() throws Exception {
		ActivityController<FlashSaleActivity> flash = Robolectric.buildActivity(FlashSaleActivity.class);
		TextView foot;
		// stall() supplies a silent proxy that keeps the first load pending. A footer click must
		// not ask for a page yet, and pausing and resuming in the middle of that load is the case
		// under test.
		try (ServerSocket silent = stall()) {
			foot = (TextView) flash.setup().get().findViewById(R.id.load_more);
			foot.performClick();
			assertEquals("加载更多", foot.getText().toString());
			flash.pause().resume(); // back on the screen while the first load still runs
		}
		// When the socket closes the first load fails: the footer hides and no loading dialog is
		// left showing.
		waitUntil(() -> foot.getVisibility() == View.GONE);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());

		server.useAsProxy();
		// With the server back, a resume reloads and the footer returns with its end-of-list text.
		flash.pause().resume();
		waitUntil(() -> foot.getVisibility() == View.VISIBLE && foot.getText().toString().equals("没有更多了哦"));
	}

	@Test
	public void pickingAnotherAreaReloadsTheHomeTabForIt() {
		open(1, "长沙");
		waitUntil(() -> goods().getCount() == 10 && ad().getDrawable() != null);
		Drawable oldAd = ad().getDrawable();
		ListAdapter oldGrid = grid().getAdapter();

		// The area icon opens AreaActivity with flag "tuangou". main is paused as it would be when
		// another screen comes to the front.
		home.findViewById(R.id.tuangou_area_icon).performClick();
		controller.pause();
		AreaActivity area = next(main, AreaActivity.class);
		assertEquals("tuangou", area.getIntent().getStringExtra("flag"));
		ListView areas = (ListView) area.findViewById(R.id.area_listview);
		waitUntil(() -> areas.getChildCount() == 2);
		// Picking row 1, 株洲, finishes the area screen at once.
		areas.performItemClick(areas.getChildAt(1), 1, 1);
		assertTrue(area.isFinishing());

		// Resuming main must reload everything for the new area. Comparing by reference proves
		// that the ad drawable and the grid adapter were replaced, not just refreshed.
		controller.resume();
		waitUntil(() -> goods().getCount() == 4 && ad().getDrawable() != oldAd && grid().getAdapter() != oldGrid);
		assertEquals("株洲", ((TextView) home.findViewById(R.id.tuangou_area_tv)).getText().toString());
		// The new area shows 4 goods led by id 18, and the ad now points at that same goods.
		assertEquals(18, goodsId(0));
		ad().performClick();
		assertEquals(18, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void theHelpIconOpensTheHelpPage() {
		open(1, "长沙");
		// The help icon opens WebActivity with its title set and the help-center address loaded
		// into its WebView.
		home.findViewById(R.id.tuangou_help_img).performClick();
		WebActivity web = next(main, WebActivity.class);
		assertEquals("帮助中心", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("http://dev.site.example/trunk/index.php?s=/Api/Web/help_center",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}

/*
 * Tests search and its results. With Constant.AGENT_ID 1, hot keywords come from the server, and a
 * hot keyword or a trimmed typed keyword is passed on in the extra "hotkey". Results have a shops
 * tab and a goods tab, each a PullToRefreshListView whose adapter counts the load-more footer as
 * one extra row. The last test holds searches unanswered to check that footers and tabs behave
 * before any result arrives.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.BusinessesModel;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search (job 5): hot keywords, typed keyword, results as shops and as goods. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends StubServerTest {

	/**
	 * Touch mode must be set before a screen starts, or a pull from the top never begins. AGENT_ID
	 * is static, so it is set before each test.
	 */
	@Before
	public void area() {
		server.useAsProxy();
		Constant.AGENT_ID = 1;
		Lists.touchMode();
	}

	@Test
	public void hotKeywordsOrATypedKeywordOpenTheResultsAndABlankOneDoesNot() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AbsListView grid = (AbsListView) search.findViewById(R.id.search_gridview);
		// The grid fills once the keywords arrive, and five children are expected in server order.
		waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 5);
		assertEquals("火锅", ((TextView) grid.getChildAt(0)).getText().toString());
		assertEquals("臭豆腐", ((TextView) grid.getChildAt(4)).getText().toString());

		// Row 2 is the third keyword, and its text must be carried in the "hotkey" extra.
		Lists.clickRow(grid, 2);
		assertEquals("电影", shadowOf(search).getNextStartedActivity().getStringExtra("hotkey"));

		EditText input = (EditText) search.findViewById(R.id.search_ed);
		// Whitespace alone counts as empty: it brings a toast and no new screen. The next input
		// shows that surrounding spaces are trimmed before the keyword is passed on.
		input.setText("   ");
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(" 搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		input.setText(" 臭豆腐 ");
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("臭豆腐", next(search, SearchResultActivity.class).getIntent().getStringExtra("hotkey"));
	}

	@Test
	public void offlineTheHotKeywordsSaySo() {
		offline();
		Robolectric.buildActivity(SearchActivity.class).setup();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络断开，请连接网络。。。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultsShowShopsThenGoodsWhoseNamesHoldTheKeyword() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText input = (EditText) search.findViewById(R.id.search_ed);
		input.setText("自助");
		search.findViewById(R.id.search_btn).performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		assertEquals("当前搜索:自助", ((TextView) result.findViewById(R.id.searchresult_content_tv)).getText().toString());

		// shops tab first: 长沙's one 自助 shop, all on one page
		ListView shops = list(result);
		// 1 + 1 is the one shop plus the footer row, and the footer text says there is nothing
		// more.
		waitUntil(() -> shops.getAdapter().getCount() == 1 + 1 && footer(result).equals("没有更多了哦"));
		assertEquals("金海岸自助餐厅", ((BusinessesModel) shops.getItemAtPosition(0)).shopName);

		// pulling down empties the list and loads page 1 again
		Lists.pull(pullList(result));
		// Right after the pull only the footer remains, so the list is emptied before page 1
		// reloads.
		assertEquals(1, shops.getAdapter().getCount());
		waitUntil(() -> shops.getAdapter().getCount() == 1 + 1 && shops.getChildCount() == 2);
		Lists.clickRow(shops, 0);
		assertEquals(3, next(result, BusinessesDetailsActivity.class).getIntent().getIntExtra("id", 0));

		// goods tab: its three 自助 goods
		result.findViewById(R.id.searchresult_tuan_tv).performClick();
		// A tab switch swaps in another list view, so the wait also checks that the current list
		// is no longer the shops one.
		waitUntil(() -> list(result) != shops && list(result).getAdapter().getCount() == 3 + 1
				&& footer(result).equals("没有更多了哦"));
		ListView goods = list(result);
		Lists.pull(pullList(result));
		assertEquals(1, goods.getAdapter().getCount());
		waitUntil(() -> goods.getAdapter().getCount() == 3 + 1 && goods.getChildCount() >= 1);
		assertEquals("金海岸午餐自助", ((ShopInfoModel) goods.getItemAtPosition(0)).shopName);
		Lists.clickRow(goods, 0);
		assertEquals(7, next(result, TuangouDetailsActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void beforeAnyResultTheFooterAsksNothingAndResultsThatFailOrComeAfterTheTabIsLeftCloseTheirDialogs() throws Exception {
		// With touch mode off, the list can take focus and react to the DPAD center key, as a
		// keypad press on a row would.
		new Instrumentation().setInTouchMode(false); // keys, as on a keypad
		SearchResultActivity result;
		// The socket from stall() stays open until the try block ends, after server.useAsProxy().
		// While it is open, the searches started here stay running.
		try (ServerSocket silent = stall()) {
			result = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("hotkey", "自助")).setup().get();
			// the shops tab again, then the goods tab: each leaves a search still running
			for (int tab : new int[] {R.id.searchresult_tv, R.id.searchresult_tuan_tv}) {
				result.findViewById(tab).performClick();
				shadowOf(result.getMainLooper()).idle();
				list(result).findViewById(R.id.load_more).performClick();
				list(result).requestFocus();
				list(result).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
				list(result).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
				// Neither the footer click nor the key press may open a screen while no result has
				// loaded.
				assertNull(shadowOf(result).getNextStartedActivity());
			}
			server.useAsProxy();
		}
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// Three dialogs are expected: one from the screen's first search and one for each tab
		// click. All must close, and the last toast reports the network as down.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		assertEquals("网络断开，请连接网络。。。", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * These helpers look the list up each time because a tab switch changes the view that
	 * R.id.listview finds.
	 */
	static PullToRefreshListView pullList(SearchResultActivity result) {
		return (PullToRefreshListView) result.findViewById(R.id.listview);
	}

	static ListView list(SearchResultActivity result) {
		return pullList(result).getRefreshableView();
	}

	static String footer(SearchResultActivity result) {
		return Lists.footer(pullList(result));
	}
}

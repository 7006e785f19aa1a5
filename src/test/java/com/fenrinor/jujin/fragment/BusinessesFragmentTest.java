/*
 * Tests the shops tab of MainActivity, which holds two panes, content_tuan and content_all. Each
 * pane has its own pull-to-refresh list, sort picker and two-level category picker, filled from
 * the server for area 1. shopsTab opens the tab and waits until both lists show the end-of-list
 * footer. The other static helpers then find a pane's views, read its shop names and switch panes.
 * The Lists helpers drive the widgets: pulling, row clicks and reading footers.
 */
package com.fenrinor.jujin.fragment;

import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.MainActivity;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.BusinessesModel;
import com.fenrinor.jujin.ui.BusinessesDetailsActivity;
import com.fenrinor.jujin.ui.Lists;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shops tab (job 12): group-buy shops and all shops with their pickers, paging and refresh. */
@RunWith(RobolectricTestRunner.class)
public class BusinessesFragmentTest extends StubServerTest {

	/**
	 * Points the proxy back at the server and clears the area and fragment flags in Constant that
	 * an earlier test may have changed.
	 */
	@Before
	public void area() {
		server.useAsProxy();
		Constant.AGENT_ID = 1;
		Constant.isAllfragment = false;
		Constant.istuanfragment = false;
		Lists.touchMode();
	}

	/** MainActivity with the shops tab opened, both lists loaded. */
	static MainActivity shopsTab() {
		// Builds a fresh activity on each call.
		return shopsTab(Robolectric.buildActivity(MainActivity.class).setup());
	}

	static MainActivity shopsTab(ActivityController<MainActivity> controller) {
		MainActivity main = controller.get();
		main.findViewById(R.id.main_businesses_layout).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.content_businesses).getVisibility());
		// The end-of-list footer in both panes shows that paging has finished, so the lists are
		// complete before any assertion.
		waitUntil(() -> footer(main, R.id.content_tuan).equals("没有更多了哦")
				&& footer(main, R.id.content_all).equals("没有更多了哦"));
		return main;
	}

	static View pane(MainActivity main, int pane) {
		return main.findViewById(pane);
	}

	static PullToRefreshListView pullList(MainActivity main, int pane) {
		return (PullToRefreshListView) pane(main, pane).findViewById(R.id.businesses_listview);
	}

	static ListView list(MainActivity main, int pane) {
		return pullList(main, pane).getRefreshableView();
	}

	static String footer(MainActivity main, int pane) {
		return Lists.footer(pullList(main, pane));
	}

	static List<String> names(MainActivity main, int pane) {
		ListView list = list(main, pane);
		List<String> names = new ArrayList<String>();
		// The adapter counts one extra row after the shops, which is not a BusinessesModel, so the
		// loop stops one short. For example, eight shops give a count of 9 and eight names.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			names.add(((BusinessesModel) list.getItemAtPosition(i)).shopName);
		return names;
	}

	static void show(MainActivity main, int pane) {
		// Any pane id other than content_all selects the group-buy header.
		main.findViewById(pane == R.id.content_all ? R.id.businesses_all_tv : R.id.businesses_tuan_tv).performClick();
	}

	static int arrow(MainActivity main, int pane, int img) {
		// Gives the resource id the arrow's background was built from, to compare with
		// img_arrow_pressed or img_arrow_normal.
		return shadowOf(pane(main, pane).findViewById(img).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theTabOpensOnGroupBuyShopsSwitchesToAllShopsEachRefreshableAndARowOpensTheShop() {
		MainActivity main = shopsTab();
		assertEquals(View.VISIBLE, pane(main, R.id.content_tuan).getVisibility());
		assertEquals(View.GONE, pane(main, R.id.content_all).getVisibility());
		// 长沙's shops with goods, oldest first; 干净洗衣 has none
		assertEquals("[万达影城, 丝域美发, 文和友小吃, 小龙坎火锅, 老码头火锅, 金海岸自助餐厅, 唱吧KTV]",
				names(main, R.id.content_tuan).toString());

		main.findViewById(R.id.businesses_all_tv).performClick();
		assertEquals(View.GONE, pane(main, R.id.content_tuan).getVisibility());
		assertEquals(View.VISIBLE, pane(main, R.id.content_all).getVisibility());
		assertEquals("[干净洗衣, 万达影城, 丝域美发, 文和友小吃, 小龙坎火锅, 老码头火锅, 金海岸自助餐厅, 唱吧KTV]",
				names(main, R.id.content_all).toString());

		// For each pane, a pull first empties the list down to the single extra row. The reload
		// then brings back the same count with the end footer.
		for (int pane : new int[] {R.id.content_all, R.id.content_tuan}) {
			main.findViewById(pane == R.id.content_all ? R.id.businesses_all_tv : R.id.businesses_tuan_tv).performClick();
			int rows = list(main, pane).getAdapter().getCount();
			Lists.pull(pullList(main, pane));
			assertEquals(1, list(main, pane).getAdapter().getCount());
			waitUntil(() -> list(main, pane).getAdapter().getCount() == rows);
			assertEquals("没有更多了哦", footer(main, pane));
		}

		// Wait until rows past the first are laid out, so the click hits a real shop row; row 1
		// must open shop id 7.
		waitUntil(() -> list(main, R.id.content_tuan).getChildCount() > 1);
		Lists.clickRow(list(main, R.id.content_tuan), 1);
		assertEquals(7, next(main, BusinessesDetailsActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void inEachListThePickersReloadPageOneWithTheChoiceAndTheArrowsShowWhichIsOpen() {
		MainActivity main = shopsTab();
		for (int pane : new int[] {R.id.content_tuan, R.id.content_all}) {
			main.findViewById(pane == R.id.content_all ? R.id.businesses_all_tv : R.id.businesses_tuan_tv).performClick();
			View root = pane(main, pane);
			boolean all = pane == R.id.content_all;

			// sort picker: four orders; 按人均消费排序 reloads by price per person
			root.findViewById(R.id.businesses_sort_layout).performClick();
			// Opening the sort picker presses only its own arrow; the category arrow stays normal.
			assertEquals(R.drawable.img_arrow_pressed, arrow(main, pane, R.id.businesses_sort_img));
			assertEquals(R.drawable.img_arrow_normal, arrow(main, pane, R.id.businesses_class_img));
			ListView sorts = (ListView) root.findViewById(R.id.businesses_sort_listview);
			waitUntil(() -> sorts.getChildCount() == 4);
			// Picking a row closes the picker and releases its arrow at once. The reload is then
			// checked by count (8 all, 7 group-buy) and by the new first shop.
			Lists.clickRow(sorts, 2);
			assertEquals(View.GONE, sorts.getVisibility());
			assertEquals(R.drawable.img_arrow_normal, arrow(main, pane, R.id.businesses_sort_img));
			waitUntil(() -> names(main, pane).size() == (all ? 8 : 7)
					&& names(main, pane).get(0).equals(all ? "干净洗衣" : "文和友小吃"));

			// category picker open, then the sort picker: only the sort arrow is pressed
			root.findViewById(R.id.businesses_class_layout).performClick();
			assertEquals(View.VISIBLE, root.findViewById(R.id.quanbufenle_layout).getVisibility());
			assertEquals(R.drawable.img_arrow_pressed, arrow(main, pane, R.id.businesses_class_img));
			root.findViewById(R.id.businesses_sort_layout).performClick();
			assertEquals(View.GONE, root.findViewById(R.id.quanbufenle_layout).getVisibility());
			assertEquals(R.drawable.img_arrow_normal, arrow(main, pane, R.id.businesses_class_img));
			assertEquals(R.drawable.img_arrow_pressed, arrow(main, pane, R.id.businesses_sort_img));
			// A second tap on the open sort picker closes it again.
			root.findViewById(R.id.businesses_sort_layout).performClick();
			assertEquals(R.drawable.img_arrow_normal, arrow(main, pane, R.id.businesses_sort_img));

			// category picker: groups, then the tapped group's children; 火锅 reloads with it
			root.findViewById(R.id.businesses_class_layout).performClick();
			ListView left = (ListView) root.findViewById(R.id.left_listview);
			ListView right = (ListView) root.findViewById(R.id.right_listview);
			// The left list shows four groups; tapping group 0 fills the right list with four
			// children, and row 1 is the one whose name is checked.
			waitUntil(() -> left.getChildCount() == 4);
			Lists.clickRow(left, 0);
			waitUntil(() -> right.getChildCount() == 4);
			assertEquals("火锅", ((TextView) right.getChildAt(1).findViewById(R.id.child_item_name)).getText().toString());
			Lists.clickRow(right, 1);
			assertEquals(View.GONE, root.findViewById(R.id.quanbufenle_layout).getVisibility());
			assertEquals(R.drawable.img_arrow_normal, arrow(main, pane, R.id.businesses_class_img));
			// The category label takes the picked child's name, and the reload keeps only that
			// category's two shops.
			assertEquals("火锅", ((TextView) root.findViewById(R.id.businesses_class_tv)).getText().toString());
			waitUntil(() -> names(main, pane).size() == 2);
			assertEquals("[小龙坎火锅, 老码头火锅]", names(main, pane).toString());
		}
	}

	@Test
	public void aLoadWithNoAnswerOrNoNetworkEndsTheSpinnerAndDialogAndTheNextLoadBringsTheListBack() {
		MainActivity main = shopsTab();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network info can be restored after simulating no connection.
		NetworkInfo network = cm.getActiveNetworkInfo();
		for (int pane : new int[] {R.id.content_tuan, R.id.content_all}) {
			show(main, pane);
			PullToRefreshListView pull = pullList(main, pane);
			int rows = list(main, pane).getAdapter().getCount();
			// With connections refused, the refresh must stop its spinner, close its dialog and
			// show the no-network toast.
			offline();
			Lists.pull(pull);
			waitUntil(() -> !Lists.refreshing(pull) && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("网络断开，请连接网络。。。", ShadowToast.getTextOfLatestToast());
			server.useAsProxy();

			// With no active network the pull ends at once, so the spinner is already off right
			// after the call and no wait is needed.
			shadowOf(cm).setActiveNetworkInfo(null);
			Lists.pull(pull);
			assertFalse(Lists.refreshing(pull));
			shadowOf(cm).setActiveNetworkInfo(network);
			Lists.pull(pull);
			waitUntil(() -> list(main, pane).getAdapter().getCount() == rows);
			// A working reload restores both the row count and the load_more footer.
			assertEquals(View.VISIBLE, pull.findViewById(R.id.load_more).getVisibility());
		}
	}

	@Test
	public void aSortPickedWhileARefreshIsLoadingLoadsThePickedOrder() throws Exception {
		MainActivity main = shopsTab();
		for (int pane : new int[] {R.id.content_tuan, R.id.content_all}) {
			show(main, pane);
			View root = pane(main, pane);
			// The refresh and the sort pick both happen while requests hang on the silent socket.
			// The proxy is restored before the socket closes, and the list must then show the
			// picked order, not the refresh's.
			try (ServerSocket silent = stall()) {
				Lists.pull(pullList(main, pane));
				root.findViewById(R.id.businesses_sort_layout).performClick();
				ListView sorts = (ListView) root.findViewById(R.id.businesses_sort_listview);
				waitUntil(() -> sorts.getChildCount() == 4);
				Lists.clickRow(sorts, 2);
				server.useAsProxy();
			}
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(pane == R.id.content_all ? 8 : 7, names(main, pane).size());
			assertEquals(pane == R.id.content_all ? "干净洗衣" : "文和友小吃", names(main, pane).get(0));
		}
	}

	@Test
	public void openingAndClosingTheCategoryPanelKeepsTheListsFilter() {
		MainActivity main = shopsTab();
		for (int pane : new int[] {R.id.content_tuan, R.id.content_all}) {
			show(main, pane);
			View root = pane(main, pane);
			List<String> shown = names(main, pane);
			// Waits until the category data is loaded, so opening and closing the panel acts on a
			// filled panel. That toggle must leave the filter unchanged, so the refresh returns
			// the same names.
			waitUntil(() -> ((ListView) root.findViewById(R.id.left_listview)).getAdapter() != null);
			root.findViewById(R.id.businesses_class_layout).performClick();
			root.findViewById(R.id.businesses_class_layout).performClick();
			Lists.pull(pullList(main, pane));
			waitUntil(() -> !Lists.refreshing(pullList(main, pane)));
			assertEquals(shown, names(main, pane));
		}
	}

	@Test
	public void aLoadThatFailsAfterTheScreenIsGoneShowsNothing() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		PullToRefreshListView pull = pullList(shopsTab(controller), R.id.content_tuan);
		try (ServerSocket silent = stall()) {
			Lists.pull(pull);
			// The activity is destroyed while the refresh hangs; closing the socket then fails the
			// request. The spinner must still stop, and an exception while handling the failure on
			// the looper would fail the test.
			controller.pause().stop().destroy();
			server.useAsProxy();
		}
		waitUntil(() -> !Lists.refreshing(pull));
	}
}

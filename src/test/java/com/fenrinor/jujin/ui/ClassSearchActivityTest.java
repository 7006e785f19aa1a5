/*
 * Exercises the category screens against the test server. MoreClassActivity lists groups with
 * grids of child categories, and a child cell opens ClassSearchActivity, whose goods list pages
 * ten at a time and reloads when the category or sort picker changes. The static helpers open
 * these screens and read the list, and other tests reuse them. Goods list counts are written as n
 * + 1 because the extra row is the footer, and names() leaves that row out. Tests wait on counts
 * and on laid-out children because fetches return asynchronously.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.SearchModel;
import com.fenrinor.jujin.model.ShopInfoModel;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browse by category (job 6): all categories, then the goods of one with its pickers and paging. */
@RunWith(RobolectricTestRunner.class)
public class ClassSearchActivityTest extends StubServerTest {

	@Before
	public void area() {
		// AGENT_ID and the proxy are process-wide, so each test sets them before building any
		// screen.
		Constant.AGENT_ID = 1;
		Lists.touchMode();
		server.useAsProxy();
	}

	/** The goods of the whole 美食 group, opened as its category cell does. */
	static ClassSearchActivity open() {
		// The SearchModel travels as the "model" serializable extra, as the home grid sends it.
		SearchModel model = new SearchModel();
		model.cid = 1;
		model.name = "美食";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassSearchActivity.class).putExtra("model", model);
		return Robolectric.buildActivity(ClassSearchActivity.class, intent).setup().get();
	}

	/** MoreClassActivity with its groups loaded and expanded. */
	static MoreClassActivity moreClass() {
		MoreClassActivity more = Robolectric.buildActivity(MoreClassActivity.class).setup().get();
		ExpandableListView groups = (ExpandableListView) more.findViewById(R.id.class_listview);
		// At least two children means the first group row and its expanded row, which holds the
		// grid, are laid out.
		waitUntil(() -> groups.getExpandableListAdapter() != null && groups.getChildCount() >= 2);
		return more;
	}

	/** The grid cell of a category child under the first group (美食), tapped. */
	static ClassSearchActivity openChildOfFirstGroup(MoreClassActivity more, String name) {
		ExpandableListView groups = (ExpandableListView) more.findViewById(R.id.class_listview);
		// Child 1 of the expandable list is the first group's expanded content; its cells are
		// matched by their visible text.
		ViewGroup grid = (ViewGroup) groups.getChildAt(1).findViewById(R.id.class_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.child_item_content);
			if (cell.getText().toString().equals(name)) {
				grid.getChildAt(i).performClick();
				ClassSearchActivity search = next(more, ClassSearchActivity.class);
				// A count above one means goods arrived in addition to the footer row.
				waitUntil(() -> list(search).getAdapter().getCount() > 1);
				return search;
			}
		}
		// Reached only when no cell carries that text.
		throw new AssertionError("no cell " + name);
	}

	static PullToRefreshListView pullList(ClassSearchActivity search) {
		return (PullToRefreshListView) search.findViewById(R.id.businesses_listview);
	}

	static ListView list(ClassSearchActivity search) {
		return pullList(search).getRefreshableView();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The last adapter position is the footer, so the loop stops one short: for 12 + 1 rows it
		// reads positions 0 to 11.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			names.add(((ShopInfoModel) list.getItemAtPosition(i)).shopName);
		return names;
	}

	static int arrow(ClassSearchActivity search, int id) {
		// The pickers switch the arrow background between two drawables, and the resource each
		// drawable was created from tells which one is shown.
		return shadowOf(search.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void allCategoriesShowTheGroupsWithTheirChildrenAndAChildOpensItsGoods() {
		MoreClassActivity more = moreClass();
		ExpandableListView groups = (ExpandableListView) more.findViewById(R.id.class_listview);
		// Four groups, with the first group's grid showing four children.
		assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("美食", ((TextView) groups.getChildAt(0).findViewById(R.id.group_item_name)).getText().toString());
		ViewGroup grid = (ViewGroup) groups.getChildAt(1).findViewById(R.id.class_gridview);
		assertEquals(4, grid.getChildCount());

		ClassSearchActivity search = openChildOfFirstGroup(more, "火锅");
		assertEquals("火锅", ((TextView) search.findViewById(R.id.cs_title)).getText().toString());
		// The 6 goods of that child category plus the footer row.
		assertEquals(6 + 1, list(search).getAdapter().getCount());
	}

	@Test
	public void aCategorysGoodsArePagedAndThePickersReloadThemWithTheChoice() {
		ClassSearchActivity search = openChildOfFirstGroup(moreClass(), "全部");
		ListView list = list(search);
		// The footer text, not the count, marks the first page as done: 10 goods plus the footer,
		// with more still to load.
		waitUntil(() -> Lists.footer(pullList(search)).equals("点击加载更多"));
		assertEquals(10 + 1, list.getAdapter().getCount());
		search.findViewById(R.id.load_more).performClick();
		// The second page brings the remaining 2, making 12 in all, and the footer then says none
		// are left.
		waitUntil(() -> Lists.footer(pullList(search)).equals("没有更多了哦"));
		assertEquals(12 + 1, list.getAdapter().getCount());

		// the category picker: groups on the left, the tapped group's children on the right
		search.findViewById(R.id.businesses_class_layout).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.quanbufenle_layout).getVisibility());
		// The arrow shows the pressed drawable while the panel is open.
		assertEquals(R.drawable.img_arrow_pressed, arrow(search, R.id.businesses_class_img));
		ListView left = (ListView) search.findViewById(R.id.left_listview);
		ListView right = (ListView) search.findViewById(R.id.right_listview);
		waitUntil(() -> left.getChildCount() == 4);
		// Tapping group 1 on the left fills the right list with its 3 children.
		Lists.clickRow(left, 1);
		waitUntil(() -> right.getChildCount() == 3);
		assertEquals("电影", ((TextView) right.getChildAt(2).findViewById(R.id.child_item_name)).getText().toString());
		// Picking a child closes the panel, resets the arrow and reloads the list with that
		// category's single goods.
		Lists.clickRow(right, 2);
		assertEquals(View.GONE, search.findViewById(R.id.quanbufenle_layout).getVisibility());
		assertEquals(R.drawable.img_arrow_normal, arrow(search, R.id.businesses_class_img));
		waitUntil(() -> list.getAdapter().getCount() == 1 + 1);
		assertEquals("[万达2D电影票]", names(list).toString());

		// the sort picker offers the four orders
		search.findViewById(R.id.businesses_sort_layout).performClick();
		ListView sorts = (ListView) search.findViewById(R.id.businesses_sort_listview);
		assertEquals(R.drawable.img_arrow_pressed, arrow(search, R.id.businesses_sort_img));
		waitUntil(() -> sorts.getChildCount() == 4);
		// Four sort orders; each row is itself a TextView, so its text is read directly.
		assertEquals("按评分排序", ((TextView) sorts.getChildAt(3)).getText().toString());

		// Rows must be laid out before clickRow; the first goods of the chosen category is id 15.
		waitUntil(() -> list.getChildCount() > 1);
		Lists.clickRow(list, 0);
		assertEquals(15, next(search, TuangouDetailsActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void aSortChoiceAfterPagingStartsAgainFromPageOneInTheNewOrder() {
		ClassSearchActivity search = openChildOfFirstGroup(moreClass(), "全部");
		ListView list = list(search);
		waitUntil(() -> Lists.footer(pullList(search)).equals("点击加载更多"));
		search.findViewById(R.id.load_more).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 12 + 1);

		search.findViewById(R.id.businesses_sort_layout).performClick();
		ListView sorts = (ListView) search.findViewById(R.id.businesses_sort_listview);
		waitUntil(() -> sorts.getChildCount() == 4);
		// Row 1 sets the sort label and must restart paging, so the list drops back to 10 + 1 in
		// the new order even though 12 were loaded.
		Lists.clickRow(sorts, 1);
		assertEquals("按销量排序", ((TextView) search.findViewById(R.id.businesses_sort_tv)).getText().toString());
		waitUntil(() -> list.getAdapter().getCount() == 10 + 1);
		assertEquals("点击加载更多", Lists.footer(pullList(search)));
		assertEquals("文和友臭豆腐", names(list).get(0));

		// Paging then continues in the new order, and the second page again adds 2, taking the
		// list to 12.
		search.findViewById(R.id.load_more).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 12 + 1);
		assertEquals("老码头鸭血特价", names(list).get(11));
	}

	@Test
	public void aSortAfterThePanelWasOpenedAndClosedKeepsTheChosenCategory() {
		ClassSearchActivity search = openChildOfFirstGroup(moreClass(), "全部");
		ListView list = list(search);
		search.findViewById(R.id.businesses_class_layout).performClick();
		ListView left = (ListView) search.findViewById(R.id.left_listview);
		ListView right = (ListView) search.findViewById(R.id.right_listview);
		waitUntil(() -> left.getChildCount() == 4);
		Lists.clickRow(left, 1);
		waitUntil(() -> right.getChildCount() == 3);
		Lists.clickRow(right, 2);
		waitUntil(() -> list.getAdapter().getCount() == 1 + 1);

		// Opening and closing the category panel without a choice must leave the chosen category
		// in force.
		search.findViewById(R.id.businesses_class_layout).performClick();
		search.findViewById(R.id.businesses_class_layout).performClick();
		search.findViewById(R.id.businesses_sort_layout).performClick();
		ListView sorts = (ListView) search.findViewById(R.id.businesses_sort_listview);
		waitUntil(() -> sorts.getChildCount() == 4);
		Lists.clickRow(sorts, 1);
		// The count is read right after the sort tap, before the reload: the list has already been
		// cleared down to the footer row.
		assertEquals(0 + 1, list.getAdapter().getCount());
		waitUntil(() -> list.getAdapter().getCount() == 1 + 1);
		// The reload brings back the one goods of the chosen category in the new order, not the
		// whole group.
		assertEquals("[万达2D电影票]", names(list).toString());
	}

	@Test
	public void offlineTheCategoriesAndTheGoodsSaySoAndTheFooterAsksNothing() {
		offline();
		// Offline, MoreClassActivity's loading dialog closes and the network-failure toast
		// appears.
		Robolectric.buildActivity(MoreClassActivity.class).setup();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络断开，请连接网络。。。", ShadowToast.getTextOfLatestToast());

		ClassSearchActivity search = open();
		// The first footer tap starts a load that fails with the same toast; a second tap changes
		// nothing and the footer keeps its text.
		search.findViewById(R.id.load_more).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络断开，请连接网络。。。", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.load_more).performClick();
		assertEquals("加载更多", Lists.footer(pullList(search)));
	}

	@Test
	public void aSortPickedWhileTheFirstFetchStillRunsShowsThatOrdersFirstPage() throws Exception {
		ClassSearchActivity search;
		// While the first fetch hangs on the silent proxy, requests are switched back to the
		// server, the loading dialog is dismissed with back, and a sort is picked, so two fetches
		// overlap.
		try (ServerSocket silent = stall()) {
			search = open();
			server.useAsProxy();
			ShadowDialog.getLatestDialog().onBackPressed();
			search.findViewById(R.id.businesses_sort_layout).performClick();
			ListView sorts = (ListView) search.findViewById(R.id.businesses_sort_listview);
			waitUntil(() -> sorts.getChildCount() == 4);
			Lists.clickRow(sorts, 1);
		}
		ListView list = list(search);
		// After the socket closes, the list must show the first page of the picked order, not the
		// result of the first fetch, and no dialog may remain showing.
		waitUntil(() -> list.getAdapter().getCount() == 10 + 1);
		assertEquals("文和友臭豆腐", names(list).get(0));
		assertEquals("点击加载更多", Lists.footer(pullList(search)));
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}
}

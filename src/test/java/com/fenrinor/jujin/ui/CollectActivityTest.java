/*
 * Checks the favourites screen. The user marks goods as favourites through Core, and then
 * CollectActivity shows them ten per page, with a footer that loads the rest, a pull that reloads
 * page one, and rows that open their goods. Without the server, the loading dialog closes and the
 * footer loads nothing.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest extends ShopperTestBase {

	private static void collect(int goodsId) {
		// is_fav 1 confirms the call left the goods marked for the user that login() set in
		// Constant.
		assertEquals(1, Core.getInstance().CollectOrCancelinfo(Constant.UID, Constant.TOKEN, goodsId, 1).is_fav);
	}

	@Test
	public void listsTheFavouritesTenAPageRefreshesAndOpensTheirGoods() {
		login("fan");
		// 11 favourites: page one shows 10 plus the footer row, and the footer click adds the
		// 11th.
		for (int id = 1; id <= 11; id++) collect(id);
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.collect_listview);
		ListView list = pull.getRefreshableView();
		TextView foot = a.findViewById(R.id.load_more);
		waitUntil(() -> list.getAdapter().getCount() == 10 + 1 && foot.getText().toString().equals("点击加载更多"));

		foot.performClick();
		waitUntil(() -> list.getAdapter().getCount() == 11 + 1 && foot.getText().toString().equals("没有更多了哦"));

		collect(12);
		// The pull is made from the top of the list, so the test scrolls there and waits before
		// pulling.
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		Lists.pull(pull);
		// The reload starts again at page one with the newly marked goods 12 first, and the footer
		// again offers more.
		waitUntil(() -> list.getAdapter().getCount() == 10 + 1 && ((ShopInfoModel) list.getAdapter().getItem(0)).id == 12);
		assertEquals("点击加载更多", foot.getText().toString());

		waitUntil(() -> list.getChildCount() > 1);
		// Row 1 is the next newest favourite, goods 11.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(TuangouDetailsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(11, goods.getIntExtra("id", -1));
	}

	@Test
	public void withoutTheServerTheDialogClosesAndTheFooterLoadsNothing() {
		login("fan");
		offline();
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		TextView foot = a.findViewById(R.id.load_more);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With the load failed the footer shows its end text, and tapping it starts nothing new.
		assertEquals("没有更多了哦", foot.getText().toString());
		foot.performClick();
		assertEquals("没有更多了哦", foot.getText().toString());
	}
}

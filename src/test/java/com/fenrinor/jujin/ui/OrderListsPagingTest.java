package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.waitUntil;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Both order lists page 10 at a time and a pull reloads from the first page. The eleven orders
 * this needs take about 50 s (the server allows one order per user every 5 s), so the unpaid and
 * then the paid list share them in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListsPagingTest extends ShopperTestBase {

	/** Opens the list screen, loads the second page from the footer, then pulls to reload. */
	private static void pagesAndRefreshes(Class<? extends Activity> screen, int listId) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		PullToRefreshListView pull = a.findViewById(listId);
		ListView list = pull.getRefreshableView();
		TextView foot = a.findViewById(R.id.load_more);
		waitUntil(() -> list.getAdapter().getCount() == 10 + 1 && foot.getText().toString().equals("点击加载更多"));
		foot.performClick();
		waitUntil(() -> list.getAdapter().getCount() == 11 + 1 && foot.getText().toString().equals("没有更多了哦"));
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		Lists.pull(pull);
		waitUntil(() -> list.getAdapter().getCount() == 10 + 1 && foot.getText().toString().equals("点击加载更多"));
	}

	@Test
	public void unpaidAndPaidOrdersPageTenAtATimeAndAPullReloads() {
		login("regular");
		int[] orders = new int[11];
		for (int i = 0; i < orders.length; i++) orders[i] = order(1);
		pagesAndRefreshes(WaitPayActivity.class, R.id.waitpay_listview);

		for (int id : orders) pay(id);
		pagesAndRefreshes(YetPayActivity.class, R.id.yetpay_listview);
	}
}

/*
 * Checks the vouchers list screen against the stub server, which each test's setup points the app
 * at. One test applies voucher 1 to a new order so that one voucher is used. It then expects four
 * rows: three show different status texts, and the fourth opens the help page. The other test
 * takes the server offline and expects the loading dialog to close with an error toast.
 */
package com.fenrinor.jujin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.TestSupport;
import com.fenrinor.jujin.model.RegisterModel;
import com.fenrinor.jujin.modify.Core;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VouchersActivityTest extends StubServerTest {

	@Before
	public void online() {
		// Only points the app at the stub server; this class does not extend ShopperTestBase, so
		// it neither resets the server nor signs out here.
		server.useAsProxy();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a laid-out child, so any
	 * position can be read whether or not it is on screen.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.vouchers_item_overtimedur_tv)).getText().toString();
	}

	@Test
	public void listsTheUsersVouchersToldApartAndHelpOpensTheWebPage() {
		RegisterModel r = login("qq-vouchers", "小明", 0);
		int order = Core.getInstance().orders(r.uid, r.token, 1).order_id;
		// Applying voucher 1 to a real order is what makes one of the listed vouchers show as
		// used.
		assertEquals(0, Core.getInstance().useVoucherResult(r.uid, r.token, order, 1).mError);

		VouchersActivity activity = Robolectric.buildActivity(VouchersActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.vouchers_listview);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);

		assertEquals("代金券已使用", row(list, 0));
		assertEquals("代金券已过期", row(list, 1));
		// The days left depend on the current date, so only the pattern is checked.
		assertTrue(row(list, 2).matches("还有\\d+天过期"));
		ListAdapter adapter = list.getAdapter();
		adapter.getView(3, null, list).performClick();
		WebActivity web = TestSupport.next(activity, WebActivity.class);
		assertEquals("代金卷使用帮助", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void withoutTheServerTheDialogClosesWithAnError() {
		login("qq-vouchers", "小明", 0);
		offline();
		Robolectric.buildActivity(VouchersActivity.class).setup();
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
	}
}

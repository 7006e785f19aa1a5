/*
 * Checks that the goods details buy button reports a server refusal as a toast and is enabled
 * again afterwards. The checks use the ShopperTestBase login and order helpers, and Core's
 * waiting-payment list to confirm whether an order was added.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The goods details' buy button when the server (or the shown stock) refuses the order. */
@RunWith(RobolectricTestRunner.class)
public class BuyRefusalsTest extends ShopperTestBase {

	private static void buyAndExpectToast(TuangouDetailsActivity a, String message) {
		a.findViewById(R.id.buy_btn).performClick();
		// The toast appears when the refusal arrives, so the test waits on its text; the button
		// must then be enabled again for another try.
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(true, a.findViewById(R.id.buy_btn).isEnabled());
	}

	@Test
	public void soldOutGoodsShowsTheSoldOutMessage() {
		login("late");
		TuangouDetailsActivity a = TuangouDetailsActivityTest.open(6);
		buyAndExpectToast(a, "矮油 ！商品已售罄.可以看一下别的商品哦！");
		// Page 1 of the waiting-payment list stays empty, so the refused buy created no order.
		assertEquals(0, Core.getInstance().getWaitPayList(Constant.UID, Constant.TOKEN, 1).totalCount);
	}

	@Test
	public void aLimitedGoodsBoughtTwiceShowsTheOnceOnlyMessage() {
		login("greedy");
		// An order for goods 5 already exists, so this second attempt is the one refused and the
		// count stays at 1.
		order(5);
		TuangouDetailsActivity a = TuangouDetailsActivityTest.open(5);
		buyAndExpectToast(a, "当前商品只能购买一次");
		assertEquals(1, Core.getInstance().getWaitPayList(Constant.UID, Constant.TOKEN, 1).totalCount);
	}
}

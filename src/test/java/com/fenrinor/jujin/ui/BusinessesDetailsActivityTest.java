/*
 * Opens the shop details screen for shop 1 against the test server and checks its fields, the
 * grading summary, the goods rows, the call intent and the photo album; the second test does the
 * same with no server. Each test builds the activity with the shop id in the "id" extra. The first
 * test waits on the goods list before reading views, because the loads finish asynchronously.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.text;
import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shop details (job 12): the shop, its grading and goods, the call, the photos. */
@RunWith(RobolectricTestRunner.class)
public class BusinessesDetailsActivityTest extends StubServerTest {

	@Before
	public void area() {
		// The agent id and the proxy are process-wide, so they are set before each activity build,
		// since setup() starts the loads.
		Constant.AGENT_ID = 1;
		server.useAsProxy();
	}

	@Test
	public void theShopShowsItsDataGoodsCallAndPhotos() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessesDetailsActivity.class).putExtra("id", 1);
		BusinessesDetailsActivity shop = Robolectric.buildActivity(BusinessesDetailsActivity.class, intent).setup().get();
		View root = shop.getWindow().getDecorView();
		ListView goods = (ListView) shop.findViewById(R.id.businedetails_listview);
		// The three goods rows must be in the adapter and also laid out as children before
		// getChildAt(2) can be read.
		waitUntil(() -> goods.getAdapter().getCount() == 3 && goods.getChildCount() == 3);

		assertEquals("老码头火锅", text(root, R.id.businedetails_name_tv));
		assertEquals("0731-88880001", text(root, R.id.businedetail_phone_tv));
		assertEquals("长沙市芙蓉区五一大道88号", text(root, R.id.businedetail_address_tv));
		assertEquals("共4张", text(root, R.id.photo_counts_tv));
		// its goods' grades: 45 five, 28 four, 5 three, 1 two of 79
		assertEquals(View.VISIBLE, shop.findViewById(R.id.evluation_layout).getVisibility());
		// From the grades in the comment above: (45×5 + 28×4 + 5×3 + 1×2) / 79 = 354 / 79 ≈ 4.48,
		// shown as 4.5; and 45 / 79 ≈ 0.57 gives the 57% five-star figure.
		assertEquals("4.5分", text(root, R.id.evluation_avg_score_tv));
		assertEquals("79人参与评价", text(root, R.id.evluation_counts));
		assertEquals("57%五星", text(root, R.id.evluation_score_five));
		assertEquals("老码头鸭血特价", text(goods.getChildAt(2), R.id.businedetails_item_des_tv));

		// Row 2 opens its goods, id 6, in TuangouDetailsActivity.
		Lists.clickRow(goods, 2);
		assertEquals(6, next(shop, TuangouDetailsActivity.class).getIntent().getIntExtra("id", 0));

		shop.findViewById(R.id.businedetail_phone_layout).performClick();
		// The phone layout starts ACTION_CALL with a tel: URI built from the shown number.
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0731-88880001", call.getDataString());

		shop.findViewById(R.id.businedetail_img_layout).performClick();
		ShopAlbumActivity album = next(shop, ShopAlbumActivity.class);
		GridView photos = (GridView) album.findViewById(R.id.album_gridview);
		// The album loads its four photo addresses itself; the fourth ends with the shop's p4
		// picture name.
		waitUntil(() -> photos.getAdapter().getCount() == 4);
		assertTrue(((String) photos.getAdapter().getItem(3)).endsWith("/shop_1_p4.png"));
	}

	@Test
	public void offlineTheShopSaysSoAndItsPictureOpensNothing() {
		offline();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessesDetailsActivity.class).putExtra("id", 1);
		BusinessesDetailsActivity shop = Robolectric.buildActivity(BusinessesDetailsActivity.class, intent).setup().get();
		// This first tap comes before the failed load ends. getNextStartedActivity takes started
		// intents in order, so a null after the second tap means neither tap started anything.
		shop.findViewById(R.id.businedetail_img_layout).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The loading dialog closes, and the failure is reported in a toast.
		assertEquals("网络断开，请连接网络。。。", ShadowToast.getTextOfLatestToast());
		shop.findViewById(R.id.businedetail_img_layout).performClick();
		assertNull(shadowOf(shop).getNextStartedActivity());
	}
}

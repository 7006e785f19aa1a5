package com.fenrinor.jujin.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.TestSupport;
import com.fenrinor.jujin.model.RegisterModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.start();
		server.useAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordRowShowsTheServersHistoryAndIntroRowOpensTheWebPage() {
		Constant.AGENT_ID = 1;
		RegisterModel r = Core.getInstance().register("qq-score", "小明", 0, 1, "device-1");
		Core.getInstance().login(r.open_id, r.uid, r.token, r.reg_type);
		Constant.UID = r.uid;
		Constant.TOKEN = r.token;
		Constant.islogin = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegralActivity.class).putExtra("integral", "500");
		IntegralActivity activity = Robolectric.buildActivity(IntegralActivity.class, intent).setup().get();

		activity.findViewById(R.id.integral_record_layout).performClick();
		IntegralRecordActivity record = TestSupport.next(activity, IntegralRecordActivity.class);
		ListView list = (ListView) record.findViewById(R.id.record_listview);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("新用户注册", text(row, R.id.integral_item_name));
		assertEquals("+500", text(row, R.id.integral_item_score));

		activity.findViewById(R.id.integral_intro_layout).performClick();
		WebActivity web = TestSupport.next(activity, WebActivity.class);
		assertEquals("积分说明", text(web.getWindow().getDecorView(), R.id.title_tv));
	}
}

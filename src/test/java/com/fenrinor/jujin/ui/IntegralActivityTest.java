/*
 * Drives the score screen as a logged-in user. Its record row opens IntegralRecordActivity, whose
 * history list is filled from the server. Its intro row opens WebActivity with the
 * score-explanation title.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest extends StubServerTest {

	@Test
	public void recordRowShowsTheServersHistoryAndIntroRowOpensTheWebPage() {
		login("qq-score", "小明", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegralActivity.class).putExtra("integral", "500");
		IntegralActivity activity = Robolectric.buildActivity(IntegralActivity.class, intent).setup().get();

		activity.findViewById(R.id.integral_record_layout).performClick();
		IntegralRecordActivity record = TestSupport.next(activity, IntegralRecordActivity.class);
		ListView list = (ListView) record.findViewById(R.id.record_listview);
		// The history arrives asynchronously, so the test polls until two rows exist. Row 1 is
		// then expected to be the new-user registration credit of +500.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("新用户注册", text(row, R.id.integral_item_name));
		assertEquals("+500", text(row, R.id.integral_item_score));

		// The click is made on the score screen again, and TestSupport.next yields the WebActivity
		// it started, which is checked by its title text.
		activity.findViewById(R.id.integral_intro_layout).performClick();
		WebActivity web = TestSupport.next(activity, WebActivity.class);
		assertEquals("积分说明", text(web.getWindow().getDecorView(), R.id.title_tv));
	}
}

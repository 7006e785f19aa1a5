/*
 * Checks the first-run guide: its pager holds three pages, the finish button stays hidden until
 * the last page is shown, and clicking that button stores the preference "flag" as true and starts
 * AreaActivity.
 */
package com.fenrinor.jujin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.util.PreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void lastPageButtonRecordsTheFlagAndOpensTheAreaList() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.contentPager);
		View button = activity.findViewById(R.id.guide_btn);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, button.getVisibility());

		// Index 2 is the last of the three pages. Idling the main looper for 600 ms lets the page
		// change finish, so the button's visibility is updated before it is checked.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		assertTrue(PreferenceUtils.getPrefBoolean(activity, "flag", false));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AreaActivity.class.getName(), next.getComponent().getClassName());
	}
}

/*
 * Robolectric tests of MainActivity's four bottom tabs and its back key, run against
 * StubServerTest's shared server. TABS and CONTENTS are parallel arrays: index i pairs a tab
 * button with the container it should reveal. assertShown passes only when that one container is
 * VISIBLE and the other three are GONE. setUp puts the proxy and the Constant statics back to a
 * known state before each test, because other tests in the class share them.
 */
package com.fenrinor.jujin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.fenrinor.jujin.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the four tabs of the main screen and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StubServerTest {

	/**
	 * Must stay in the same order as CONTENTS, because tests use one index for both arrays.
	 */
	private static final int[] TABS = { R.id.main_tuangou_layout, R.id.main_businesses_layout, R.id.main_me_layout,
			R.id.main_more_layout };
	private static final int[] CONTENTS = { R.id.content_tuangou, R.id.content_businesses, R.id.content_mine,
			R.id.content_more };

	@Before
	public void setUp() {
		// An earlier test may have left the proxy on a closed or silent port through offline() or
		// stall().
		server.useAsProxy();
		Constant.AGENT_ID = 1;
		Constant.islogin = false;
		Constant.isRefresh = false;
	}

	private static void assertShown(MainActivity main, int tab) {
		for (int i = 0; i < CONTENTS.length; i++) {
			assertEquals("content " + i, i == tab ? View.VISIBLE : View.GONE,
					main.findViewById(CONTENTS[i]).getVisibility());
		}
	}

	@Test
	public void opensOnTheHomeTabOrOnTheMineTabForFlagMine() {
		// Without extras the first container shows; the "mine" flag makes the activity open on
		// index 2.
		assertShown(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "mine");
		assertShown(Robolectric.buildActivity(MainActivity.class, mine).setup().get(), 2);
	}

	@Test
	public void eachTabButtonShowsItsFragmentAndHidesTheOthers() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The order 1, 2, 3, 0 ends back on the first tab, so returning to it after switching away
		// is checked too.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(TABS[tab]).performClick();
			assertShown(main, tab);
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling runs posted work, so the dialog exists before it is looked up.
		shadowOf(getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定退出程序吗？", shadowOf(ask).getMessage().toString());
		assertFalse(main.isFinishing());
		// The negative button only closes the dialog; the activity must keep running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
	}
}

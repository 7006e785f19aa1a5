/*
 * Tests the mine tab of MainActivity when logged out and logged in, against the shared server.
 * Each test starts from a reset server with no user. The private login adds the nickname and a
 * saved InfoModel to the base class's register-and-login. mineTab opens MainActivity straight on
 * the tab through the "mine" flag. opens clicks a row and checks only which activity class was
 * started next.
 */
package com.fenrinor.jujin.fragment;

import static com.fenrinor.jujin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.MainActivity;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.TestSupport;
import com.fenrinor.jujin.model.InfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.CollectActivity;
import com.fenrinor.jujin.ui.IntegralActivity;
import com.fenrinor.jujin.ui.LoginActivity;
import com.fenrinor.jujin.ui.VouchersActivity;
import com.fenrinor.jujin.ui.WaitPayActivity;
import com.fenrinor.jujin.ui.WebActivity;
import com.fenrinor.jujin.ui.YetPayActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends StubServerTest {

	@Before
	public void loggedOut() {
		// Each test starts from a reset server and no signed-in user, so the counts it checks come
		// only from what the test itself creates.
		server.reset();
		logout();
	}

	/** Signs in as the app does after QQ sign-in: register, login, then the login state. */
	private static void login(String openId, String nick) {
		login(openId, nick, 0);
		Constant.nickName = nick;
		InfoModel info = new InfoModel();
		// isSave and openID mark the user as saved in preferences; the logout test checks that
		// isSave goes back to false.
		info.isSave = true;
		info.openID = openId;
		PreferenceUtils.setInfoModel(RuntimeEnvironment.getApplication(), info);
	}

	private static MainActivity mineTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "mine");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static void opens(MainActivity main, int id, Class<?> screen) {
		main.findViewById(id).performClick();
		// Only the class of the started intent is checked; that screen is never created.
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutShowsTheLoginButtonWhichOpensLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_me_layout).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.content_mine).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_noLogin_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_login_layout).getVisibility());
		opens(main, R.id.mine_login_button, LoginActivity.class);
	}

	@Test
	public void loggedInShowsNameAndServerCountsAndRowsOpenTheirScreens() {
		login("qq-mine", "小明");
		// One order and one favourite are made on the server before the tab loads, which gives a
		// wait-pay count of 1, a collect count of 1 and a paid count of 0.
		assertEquals(0, Core.getInstance().orders(Constant.UID, Constant.TOKEN, 1).mError);
		assertEquals(0, Core.getInstance().CollectOrCancelinfo(Constant.UID, Constant.TOKEN, 2, 1).mError);
		MainActivity main = mineTab();
		// The voucher figure 60.0 from the server shows that the tab's data has arrived before the
		// other fields are read.
		TestSupport.waitUntil(() -> text(main, R.id.me_vouchers_counts_tv).equals("60.0"));

		assertEquals("小明", text(main, R.id.mine_login_name));
		assertEquals("1", text(main, R.id.me_collect_counts_tv));
		assertEquals("1", text(main, R.id.mine_wait_pay_counts));
		assertEquals("0", text(main, R.id.mine_yet_pay_counts));
		opens(main, R.id.mine_vouchers_layout, VouchersActivity.class);
		opens(main, R.id.mine_collect_layout, CollectActivity.class);
		opens(main, R.id.mine_wait_pay_layout, WaitPayActivity.class);
		opens(main, R.id.mine_yet_pay_layout, YetPayActivity.class);
		opens(main, R.id.mine_help_btn, WebActivity.class);
		main.findViewById(R.id.mine_integral_layout).performClick();
		// IntegralActivity is actually built, because the points figure (500 for a new user)
		// appears only on that screen.
		IntegralActivity integral = TestSupport.next(main, IntegralActivity.class);
		assertEquals("500", ((TextView) integral.findViewById(R.id.integral_existing_tv)).getText().toString());
	}

	@Test
	public void logoutAsksThenClearsTheLoginStateAndTheSavedUser() {
		login("qq-out", "小明");
		MainActivity main = mineTab();
		main.findViewById(R.id.mine_loginout_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出后您将不能抢购商品了，确定退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the UI updates the confirm button posted, before the state checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(Constant.islogin);
		assertEquals(0, Constant.UID);
		assertEquals("", Constant.TOKEN);
		// Logout also clears the saved-user flag in preferences, not just the Constant statics.
		assertFalse(PreferenceUtils.getInfoModel(main).isSave);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_noLogin_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_loginout_button).getVisibility());
	}
}

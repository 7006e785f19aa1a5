/*
 * Exercises LoginActivity's QQ and WeChat sign-in against the server. Tencent.setAccount and
 * WXAPIFactory.setAccount choose what the SDK classes answer, and a click on the matching layout
 * starts sign-in. Success is judged by the activity finishing, Constant.islogin, the server's name
 * for Constant.UID and the InfoModel saved in preferences.
 */
package com.fenrinor.jujin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.TestSupport;
import com.fenrinor.jujin.model.InfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubServerTest {

	/**
	 * Runs before each test so that none inherits server state, a login, or a leftover static
	 * Constant.nickName or Constant.code from an earlier test.
	 */
	@Before
	public void loggedOut() {
		server.reset();
		server.useAsProxy();
		logout();
		Constant.nickName = null;
		Constant.code = null;
	}

	@Test
	public void qqAccountSignsInRegistersLogsInAndIsSaved() {
		Tencent.setAccount("qq-open-1", "小明");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.qqlayout).performClick();
		// Sign-in completes asynchronously, so the test waits for the activity to finish instead
		// of asserting right after the click.
		TestSupport.waitUntil(activity::isFinishing);

		assertTrue(Constant.islogin);
		assertEquals("小明", Constant.nickName);
		assertEquals("小明", Core.getInstance().getMainInfo(Constant.UID, Constant.TOKEN).name);
		InfoModel saved = PreferenceUtils.getInfoModel(activity);
		assertTrue(saved.isSave);
		assertEquals("qq-open-1", saved.openID);
		assertEquals(0, saved.reg_type);
		assertEquals("小明", saved.nickName);
	}

	@Test
	public void qqWithoutAccountSaysCancelledAndStaysLoggedOut() {
		Tencent.setAccount(null, null);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.qqlayout).performClick();
		// With no account set, the cancel path must toast and leave the screen open. Idling the
		// looper runs the queued main-thread work first.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("取消登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(Constant.islogin);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutTheServerTheSignInSaysSoAndClosesItsDialog() {
		Tencent.setAccount("qq-open-1", "小明");
		offline();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.qqlayout).performClick();
		TestSupport.waitUntil(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
		// The sign-in dialog must be dismissed on failure, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(Constant.islogin);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void weChatCodeComesBackThroughWXEntryAndIsExchangedForTheAccountsLogin() {
		WXAPIFactory.setAccount("wx-open-1", "小红");
		// Robolectric then fails if a started activity is not declared in the manifest, so
		// WXEntryActivity's launch is checked too.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.wechatlayout).performClick();

		WXEntryActivity entry = TestSupport.next(login.get(), WXEntryActivity.class);
		assertTrue(entry.isFinishing());
		assertNotNull(Constant.code);
		assertFalse(Constant.code.isEmpty());

		// WXEntryActivity stores the WeChat code in Constant.code and finishes. Pausing and
		// resuming LoginActivity mimics the return to it, which is when the code is exchanged for
		// the login.
		login.pause().resume();
		TestSupport.waitUntil(login.get()::isFinishing);
		assertTrue(Constant.islogin);
		assertEquals("小红", Core.getInstance().getMainInfo(Constant.UID, Constant.TOKEN).name);
		assertEquals("wx-open-1", PreferenceUtils.getInfoModel(login.get()).openID);
	}
}

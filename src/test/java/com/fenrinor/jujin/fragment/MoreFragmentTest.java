/*
 * Tests the rows of the more tab: the push switch, the cache size and clearing, the update check
 * with APK download and install, the service phone, about and pay help, and sharing the app.
 * Before each test the server is reset, the proxy restored and the user logged out. moreTab opens
 * MainActivity on this tab, background reads the push button's drawable resource, and confirm
 * presses the latest alert's positive button and then idles the looper.
 */
package com.fenrinor.jujin.fragment;

import static com.fenrinor.jujin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushManager;
import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.MainActivity;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.TestSupport;
import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.RegisterModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.AboutActivity;
import com.fenrinor.jujin.ui.InvitationActivity;
import com.fenrinor.jujin.ui.WebActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.Utils;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest extends StubServerTest {

	@Before
	public void loggedOut() {
		server.reset();
		server.useAsProxy();
		logout();
	}

	private static MainActivity moreTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_more_layout).performClick();
		return main;
	}

	private static int background(MainActivity main) {
		return shadowOf(main.findViewById(R.id.more_msg_tip_btn).getBackground()).getCreatedFromResId();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushSwitchStopsAndResumesPushKeepsTheChoiceAndTellsTheServer() {
		// The returned uid and token are used to ask the server for its stored push state.
		RegisterModel r = login("qq-push", "小明", 0);
		MainActivity main = moreTab();
		assertEquals(R.drawable.img_open_btn, background(main));

		main.findViewById(R.id.more_msg_tip_btn).performClick();
		assertFalse(PushManager.working);
		// The default passed to getPrefInt is the opposite of the expected value, so a missing key
		// fails the check. The server is told in the background, so getpushstate is polled until
		// it reports 0.
		assertEquals(0, PreferenceUtils.getPrefInt(main, "isopen", 1));
		assertEquals(R.drawable.img_close_btn, background(main));
		TestSupport.waitUntil(() -> Core.getInstance().getpushstate(r.uid, r.token, -1).is_open == 0);

		main.findViewById(R.id.more_msg_tip_btn).performClick();
		assertTrue(PushManager.working);
		assertEquals(1, PreferenceUtils.getPrefInt(main, "isopen", 0));
		assertEquals(R.drawable.img_open_btn, background(main));
		TestSupport.waitUntil(() -> Core.getInstance().getpushstate(r.uid, r.token, -1).is_open == 1);
	}

	@Test
	public void cacheRowShowsTheFolderSizeAndClearingEmptiesFolderAndTables() throws Exception {
		// 1572864 bytes is 1.5 × 1048576, so the row should read 1.5M; setLength gives the file
		// that size without writing any content.
		File cached = new File(Environment.getExternalStorageDirectory(), ".jujin/image/cached.png");
		cached.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
			f.setLength(1572864);
		}
		// A saved order-details row, so the test can check that clearing the cache empties the
		// database tables as well as the folder.
		DBService.getInstence(RuntimeEnvironment.getApplication()).saveOrderDetails(7, "{}");
		MainActivity main = moreTab();
		assertEquals("1.5M", text(main, R.id.more_cache_size_tv));

		main.findViewById(R.id.more_clean_cache_layout).performClick();
		assertEquals("确定要清除缓存吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertFalse(cached.exists());
		assertNull(DBService.getInstence(main).findOrderdetailsById(7));
		assertEquals("0M", text(main, R.id.more_cache_size_tv));
	}

	@Test
	public void updateRowSaysLatestOrDownloadsTheNewerApkAndOffersToInstallIt() {
		MainActivity main = moreTab();
		main.findViewById(R.id.more_update_layout).performClick();
		// Before setVersion the server reports the app's own version, so the check ends with the
		// up-to-date toast.
		TestSupport.waitUntil(() -> "您使用的已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// A version above the app's 1.0.0 (as shown on the about screen) makes the check offer a
		// download.
		server.setVersion("1.0.1");
		main.findViewById(R.id.more_update_layout).performClick();
		// The null check covers the time before any alert exists.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本，是否下载?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		confirm();
		// String.valueOf lets the check run while the latest alert has no message yet.
		TestSupport.waitUntil(() -> "下载成功，是否安装".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		File apk = Utils.getLocalApkFile();
		assertTrue(apk.length() > 0);
		confirm();
		// The install intent is read from the application, where it was started, and must be an
		// APK VIEW of the downloaded file.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void anUpdateCheckWithNoAnswerClosesItsDialogAndOneEndingAfterTheScreenIsGoneShowsNothing() throws Exception {
		// With connections refused, the check's progress dialog must still close.
		offline();
		MainActivity main = moreTab();
		main.findViewById(R.id.more_update_layout).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !checking.isShowing());
		server.useAsProxy();

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.main_more_layout).performClick();
		controller.get().findViewById(R.id.more_update_layout).performClick();
		Fragment more = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_more);
		// the answer is in before the screen goes, and handled after: no dialog or toast for a gone activity
		((Thread) ReflectionHelpers.getField(more, "updateTread")).join(10000);
		controller.pause().stop().destroy();
		// The test has no assertion; it fails only if handling the answer after the activity is
		// destroyed throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aboutPayHelpAndServicePhoneRows() {
		MainActivity main = moreTab();
		main.findViewById(R.id.more_service_phone_layout).performClick();
		assertEquals("客服电话为空...", ShadowToast.getTextOfLatestToast());
		// With no number saved, the row only shows a toast. An update check stores the number
		// under "number", and the test waits for that.
		main.findViewById(R.id.more_update_layout).performClick();
		TestSupport.waitUntil(() -> !PreferenceUtils.getPrefString(main, "number", "").isEmpty());

		// A new activity reads the saved number, so its row starts an ACTION_CALL to it.
		MainActivity next = moreTab();
		next.findViewById(R.id.more_service_phone_layout).performClick();
		Intent call = shadowOf(next).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());

		next.findViewById(R.id.more_about_layout).performClick();
		assertEquals("版本号：1.0.0", text(TestSupport.next(next, AboutActivity.class), R.id.about_version));
		next.findViewById(R.id.more_pay_help_layout).performClick();
		WebActivity web = TestSupport.next(next, WebActivity.class);
		// The pay-help row opens WebActivity with its own title and loads the pay-help page in its
		// WebView.
		assertEquals("支付帮助", text(web, R.id.title_tv));
		assertEquals("http://203.0.113.10/poweron/index.php?s=/Api/Web/payhelp",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void invitationSendsTheAppToWeChatChatTimelineAndQQ() {
		MainActivity main = moreTab();
		main.findViewById(R.id.more_invitation_layout).performClick();
		InvitationActivity invite = TestSupport.next(main, InvitationActivity.class);

		invite.findViewById(R.id.share_wechat_layout).performClick();
		// Each WeChat row sends a message request: the chat row uses the session scene and the
		// friend row the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastSendMessageReq.scene);
		assertEquals("聚劲团", WXAPIFactory.lastSendMessageReq.message.title);
		invite.findViewById(R.id.share_friend_layout).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastSendMessageReq.scene);
		invite.findViewById(R.id.share_qq_layout).performClick();
		// The QQ share ends later, so the test waits for the completion toast before checking the
		// shared title.
		TestSupport.waitUntil(() -> "已完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("聚劲团", QQShare.lastShareParams.getString(QQShare.SHARE_TO_QQ_TITLE));
	}
}

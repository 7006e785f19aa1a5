/*
 * Walks the start-up sequence: the area list saves the chosen area, and the welcome screen shows
 * its picture and checks the version once per day. On a saved login the welcome screen signs the
 * user in again, and then MainActivity opens. setUp clears the static login state and resets the
 * server so that each test starts from nothing, and tests that skip steps seed preferences first.
 * The version tests have the server report a newer version, accept the offered download and check
 * the file, and also cover a failed download and a welcome answer without a picture.
 */
package com.fenrinor.jujin.ui;

import static com.fenrinor.jujin.TestSupport.next;
import static com.fenrinor.jujin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrinor.jujin.StubServerTest;
import com.fenrinor.jujin.MainActivity;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.AreaModel;
import com.fenrinor.jujin.model.InfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1: the area list, the welcome screen with its update check and silent re-login, on to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends StubServerTest {

	private Context app;

	@Before
	public void setUp() {
		// reset() undoes server settings such as the version or welcome picture set by other
		// tests. The login fields are static and outlive a test, so they are cleared as well.
		server.reset();
		server.useAsProxy();
		app = RuntimeEnvironment.getApplication();
		Constant.AGENT_ID = 0;
		Constant.islogin = false;
		Constant.UID = 0;
		Constant.TOKEN = "";
	}

	private static String today() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1: on 5 March this gives "3:5", the form
		// compared with the stored "update" value.
		return (c.get(Calendar.MONTH) + 1) + ":" + c.get(Calendar.DAY_OF_MONTH);
	}

	private void saveArea() {
		AreaModel area = new AreaModel();
		area.aId = 1;
		area.name = "长沙";
		PreferenceUtils.setAreaModel(app, area);
	}

	@Test
	public void firstStartPicksAnAreaShowsTheWelcomeAdChecksForUpdatesAndOpensTheTabs() {
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class).setup().get();
		ListView list = (ListView) area.findViewById(R.id.area_listview);
		// Rows must be laid out as children before one can be clicked; two areas are listed.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("株洲", ((AreaModel) list.getAdapter().getItem(1)).name);

		// Picking row 0 stores the area in preferences and also sets the static agent id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, PreferenceUtils.getAreaModel(app).aId);
		assertEquals("长沙", PreferenceUtils.getAreaModel(app).name);
		assertEquals(1, Constant.AGENT_ID);

		StartActivity start = next(area, StartActivity.class);
		ImageView bg = (ImageView) start.findViewById(R.id.start_bg);
		waitUntil(() -> bg.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) bg.getDrawable()).getBitmap());
		// The stored "update" value changes to today's date once the version check has run.
		waitUntil(() -> today().equals(PreferenceUtils.getPrefString(app, "update", "")));
		// StartActivity moves on by itself; peek leaves the intent in place for next() to take.
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		next(start, MainActivity.class);
	}

	@Test
	public void aLaterStartSkipsGuideAndAreaAndLogsTheSavedUserInAgain() {
		// The "flag" preference, the saved area, today's check already done and a saved login with
		// isSave set are what let each screen skip ahead.
		PreferenceUtils.setPrefBoolean(app, "flag", true);
		saveArea();
		PreferenceUtils.setPrefString(app, "update", today());
		InfoModel info = new InfoModel();
		info.isSave = true;
		info.openID = "QQ-OPEN-1";
		info.nickName = "老王";
		info.reg_type = 1;
		info.device_type = 1;
		info.diviceId = "device-1";
		PreferenceUtils.setInfoModel(app, info);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).create().get();
		// GuideActivity and AreaActivity both finish during create and pass straight on.
		assertTrue(guide.isFinishing());
		AreaActivity area = next(guide, AreaActivity.class);
		assertTrue(area.isFinishing());
		assertEquals(1, Constant.AGENT_ID);
		StartActivity start = next(area, StartActivity.class);
		waitUntil(() -> Constant.islogin);
		assertTrue(Constant.UID > 0);
		assertEquals("老王", Constant.nickName);
		// Logging in again with the new uid and token reports mError 0, so the silent login
		// produced a usable session.
		assertEquals(0, Core.getInstance().login("QQ-OPEN-1", Constant.UID, Constant.TOKEN, 1).mError);
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		next(start, MainActivity.class);
	}

	@Test
	public void aNewerVersionIsOfferedAndAcceptingDownloadsTheServersApk() throws Exception {
		// The server reports 1.0.1, and the offer dialog appears once the welcome picture is in.
		server.setVersion("1.0.1");
		saveArea();
		Constant.AGENT_ID = 1;
		// An empty file is put where the downloaded apk goes, so reading it later shows the
		// download replaced it.
		File old = Utils.getLocalApkFile();
		old.getParentFile().mkdirs();
		assertTrue("an apk left from an earlier update", old.createNewFile());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView bg = (ImageView) start.findViewById(R.id.start_bg);
		waitUntil(() -> bg.getDrawable() instanceof BitmapDrawable && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否下载?", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.0.1"));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
				&& "下载成功，是否安装".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		File apk = Utils.getLocalApkFile();
		byte[] data = Files.readAllBytes(apk.toPath());
		// More than 4 bytes starting with "PK", the ZIP signature that an apk begins with.
		assertTrue(data.length > 4 && data[0] == 'P' && data[1] == 'K');
		// Any progress dialog from the download must be closed by now.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog) assertFalse(d.isShowing());

		// Declining the install prompt still moves on to the tabs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		next(start, MainActivity.class);
	}

	@Test
	public void aDownloadThatFailsGoesOnToTheTabs() {
		server.setVersion("1.0.1");
		saveArea();
		Constant.AGENT_ID = 1;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView bg = (ImageView) start.findViewById(R.id.start_bg);
		waitUntil(() -> bg.getDrawable() instanceof BitmapDrawable && ShadowAlertDialog.getLatestAlertDialog() != null);
		// Going offline before accepting makes the download fail, and start must still go on to
		// MainActivity.
		offline();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		next(start, MainActivity.class);
	}

	@Test
	public void aWelcomeAnswerWithoutPictureStillGoesOnToTheTabs() {
		// With no welcome picture and today's update check already done, only the move-on step
		// remains.
		server.setWelcomeAd(false);
		saveArea();
		PreferenceUtils.setPrefString(app, "update", today());
		Constant.AGENT_ID = 1;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		next(start, MainActivity.class);
	}

	@Test
	public void withoutTheServerTheAreaListSaysSoAndShowsNoList() throws Exception {
		offline();
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class).setup().get();
		// The failed area request ends in a toast, and no adapter is ever set on the list.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) area.findViewById(R.id.area_listview)).getAdapter());
	}
}

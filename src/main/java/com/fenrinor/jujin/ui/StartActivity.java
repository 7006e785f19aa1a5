/*
 * Runs the launch screen when there is a network. It fetches a welcome ad image and, in parallel,
 * checks for an app update at most once per calendar day, then registers and logs in from a saved
 * profile. It opens MainActivity two seconds after both chains finish. Each step runs on its own
 * worker thread and reports through mUiHandler, whose cases start the next step on the main
 * thread. The flags AdsShow and orthers let whichever chain ends second schedule the timer task,
 * while the first only sets its flag. Without a network, a toast appears and MainActivity opens
 * after two seconds.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.fenrinor.jujin.MainActivity;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.CheckUpdateModel;
import com.fenrinor.jujin.model.InfoModel;
import com.fenrinor.jujin.model.LoginModel;
import com.fenrinor.jujin.model.RegisterModel;
import com.fenrinor.jujin.model.WelcomModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.UpdateProfile;
import com.fenrinor.jujin.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class StartActivity extends Activity {

	private final int WELCOM_MESSAGE_TYPE_ERROR= 0x008;
	private final int WELCOM_MESSAGE_TYPE_DATA= 0x009;
	public final int REGISTER_MESSAGE_TYPE_ERROR= 0x001;
	public final int LOGIN_MESSAGE_TYPE_DATA= 0x002;
	public final int LOGIN_MESSAGE_TYPE_ERROR= 0x003;
	private LoginModel resultModel;
	private Thread updateTread;
	private Thread downloadApkThread;
	private Thread registerThread;
	private Thread loginThread;
	private ProgressDialog loadDialog;
	private String downloadUrl;
	private UpdateProfile _updateProfile=null;
	public final int MESSAGE_TYPE_DATA=0x004;
	public final int MESSAGE_TYPE_ERROR=0x005;
	public final int LOAD_TYPE_DATA=0x006;
	public final int LOAD_TYPE_ERROR=0x007;
	public LoginModel loginModel;
	private InfoModel model;
	public RegisterModel registerModel;
	private CheckUpdateModel mModel;
	private ImageView mBgImg;
	private Timer timer;
	private TimerTask task;

    /*ADS*/
	private boolean AdsShow=false;
	/**
	 * Set when the update, register and login chain finishes before the ad chain, and AdsShow is
	 * the mirror flag for the ad chain. For example, if login succeeds first, orthers becomes
	 * true, and when the ad case runs later it sees the flag and schedules task.
	 */
	private boolean orthers=false;
	private Core mCore;
	private Dialog welcomDialog;
	private String mTime;
	/*广告图片*/
	private WelcomModel welcomModel;
	private Thread welcomThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		mBgImg = (ImageView) findViewById(R.id.start_bg);
		timer = new Timer();
		// Opens MainActivity and finishes this screen. It runs on the Timer's thread after the
		// 2000 ms delay. A TimerTask can be scheduled only once, and the AdsShow/orthers gate is
		// what keeps the two chains from both scheduling it.
		task = new TimerTask() {

			@Override
			public void run() {
				Intent i = new Intent(StartActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		};
		// 网络
		if (Utils.checkNetwork(this)) {
			mCore = Core.getInstance();
			getWelcomImg();
			PushManager
					.startWork(getApplicationContext(),
							0,
							Utils.getMetaValue(this, "api_key"));

			// A stored "isopen" of 0 turns push back off right after startWork. A missing
			// preference defaults to 1 and leaves push on.
			int is_open = PreferenceUtils.getPrefInt(StartActivity.this,
					"isopen", 1);
			if (is_open == 0) {
				PushManager.stopWork(StartActivity.this);

			}
			// 每天只检查一次更新
			Calendar c = Calendar.getInstance();
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			// The key is month and day with no year or padding, so March 5 gives "3:5". It is
			// saved under "update" only when a check finds no newer version, so declining an
			// update repeats the check on the next launch that day.
			mTime = month + ":" + day;

			String time = PreferenceUtils.getPrefString(this, "update", "");
			// An empty or a different stored key both trigger the update check. Only a match with
			// today's key skips straight to register.
			if (TextUtils.isEmpty(time)) {
				update();
			} else if (!mTime.equals(time)) {
				update();
			} else {
				register();
			}
		} else {
			Toast.makeText(this, "网络断开，请连接网络。。。", Toast.LENGTH_SHORT)
					.show();
			timer.schedule(task, 2000);

		}

	}
	public void getWelcomImg(){
		welcomDialog = Utils.createProgressDialog(StartActivity.this);
		if (welcomThread == null || !welcomThread.isAlive()) {
			welcomThread = new Thread(new Runnable() {

				@Override
				public void run() {
					welcomModel = mCore.getWelcomAds();
					if (welcomModel != null) {
						if (welcomModel.mErrer != 0) {
							mUiHandler
									.sendEmptyMessage(WELCOM_MESSAGE_TYPE_ERROR);
						} else {
							mUiHandler
									.sendEmptyMessage(WELCOM_MESSAGE_TYPE_DATA);

						}
					} else {
						mUiHandler.sendEmptyMessage(WELCOM_MESSAGE_TYPE_ERROR);

					}
				}
			});
			welcomThread.start();
		}
	}
	/**
	 * 注册账号
	 */
	public void register() {
		// Without a saved profile (isSave false), the account chain ends here and goes straight to
		// the gate, so MainActivity opens with no login.
		model = PreferenceUtils.getInfoModel(this);
			if(!model.isSave){
                if(AdsShow){
					timer.schedule(task, 2000);
				}else {
					orthers=true;
				}
			return;
		}

		if (registerThread == null || !registerThread.isAlive()) {
			registerThread = new Thread(new Runnable() {

				@Override
				public void run() {
					registerModel = mCore.register(model.openID, model.nickName,
							model.reg_type, model.device_type, model.diviceId);
					if (registerModel != null) {
						if (registerModel.mError != 0) {

							mUiHandler
									.sendEmptyMessage(REGISTER_MESSAGE_TYPE_ERROR);
						} else {
							// On success, login is called from this worker thread and starts its
							// own thread, so only the login result reaches the handler.
							login(registerModel.open_id, registerModel.uid,
									registerModel.token,
									registerModel.reg_type);
						}
					} else {
						mUiHandler
								.sendEmptyMessage(REGISTER_MESSAGE_TYPE_ERROR);

					}
				}
			});
			registerThread.start();
		}

	}

	/**
	 * 登录
	 *
	 * @param open_id
	 * @param uid
	 * @param token
	 */
	public void login(final String open_id, final int uid, final String token,
					  final int reg_type) {

		if (loginThread == null || !loginThread.isAlive()) {
			loginThread = new Thread(new Runnable() {

				@Override
				public void run() {
					loginModel = mCore.login(open_id, uid, token, reg_type);
					if (loginModel != null) {
						if (loginModel.mError != 0) {
							mUiHandler.sendEmptyMessage(LOGIN_MESSAGE_TYPE_ERROR);
						} else {
							mUiHandler.sendEmptyMessage(LOGIN_MESSAGE_TYPE_DATA);
						}
					} else {
						mUiHandler.sendEmptyMessage(LOGIN_MESSAGE_TYPE_ERROR);
					}
				}
			});
			loginThread.start();
		}
	}

	/**
	 * 检测版本更新
	 */
	public void update() {
		// Its result arrives as MESSAGE_TYPE_DATA or MESSAGE_TYPE_ERROR, and each branch of those
		// cases ends in register() or in the update dialog.
		if (updateTread == null || !updateTread.isAlive()) {
			updateTread = new Thread(new Runnable() {

				@Override
				public void run() {
					mModel = mCore.checkUpdate(Constant.UID, Constant.TOKEN);
					if (mModel != null) {
						if (mModel.mError != 0) {
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						} else {
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}
					} else {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}
				}
			});
			updateTread.start();
		}
	}

	/**
	 * Declining leads back to register, and so does finding no newer version. Only the no-update
	 * path records today's key.
	 */
	public void handleUpdateCheckResult(boolean hasNewVersion) {
		if (hasNewVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(StartActivity.this);
			alert.setTitle("发现新版本，是否下载?");
			alert.setMessage("版本名称:" + mModel.versionNo + "\n版本描述:\n"
					+ mModel.description);
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadLatestApk();
				}
			});
			alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					register();
				}
			});
			alert.create().show();
		} else {
			register();
			PreferenceUtils.setPrefString(this, "update", mTime);

		}
	}

	public void downloadLatestApk() {
		loadDialog = ProgressDialog.show(this, "检查更新", "正在下载更新...");

		_updateProfile = new UpdateProfile();
		if (_updateProfile == null) {
			loadDialog.dismiss();
			register();
		} else {
			// A leftover APK at the target path is deleted first, so the download writes a fresh
			// file to the same absolute path.
			File apk = Utils.getLocalApkFile();
			// 没有旧文件就直接下载；下载结束时才关闭进度框、继续注册
			if (apk.exists()) {
				apk.delete();
			}
			final String apkFullName = apk.getAbsolutePath();
			// 防止多挂人
			if (downloadApkThread == null || !downloadApkThread.isAlive()) {
				downloadApkThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// downloadUrl was set from mModel.clienturl in the MESSAGE_TYPE_DATA case
						// before the dialog that leads here. Only mError is read from the returned
						// model.
						resultModel = mCore.downloadApk(downloadUrl,
								apkFullName);
						if (resultModel != null) {
							// 更新失败
							if (resultModel.mError != 0) {
								mUiHandler.sendEmptyMessage(LOAD_TYPE_ERROR);
							}
							// 更新成功
							else {
								mUiHandler.sendEmptyMessage(LOAD_TYPE_DATA);
							}
						} else {
							mUiHandler.sendEmptyMessage(LOAD_TYPE_ERROR);
						}
					}
				});
				downloadApkThread.start();
			}
		}
	}

	/**
	 * Hands the downloaded file to the package installer through an ACTION_VIEW intent wrapped in
	 * a PendingIntent. A cancelled PendingIntent is ignored.
	 */
	public void installLatestVersion() {
		File apk = Utils.getLocalApkFile();
		if (apk != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent installIntent = PendingIntent.getActivity(this, 0,
							intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				installIntent.send();
			} catch (PendingIntent.CanceledException e) {
			}
		}
	}

	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_MESSAGE_TYPE_ERROR:
				if(AdsShow){
					timer.schedule(task, 2000);
				}else {
					orthers=true;
				}

				break;
			// The stored uid and token come from registerModel, which holds the same values that
			// were passed to login, not from loginModel. nickName comes from the saved profile.
			case LOGIN_MESSAGE_TYPE_DATA:
				Constant.islogin = true;
				Constant.UID = registerModel.uid;
				Constant.TOKEN = registerModel.token;
				Constant.nickName = model.nickName;
				if(AdsShow){
					timer.schedule(task, 2000);
				}else {
					orthers=true;
				}
				break;
			case LOGIN_MESSAGE_TYPE_ERROR:
				if(AdsShow){
					timer.schedule(task, 2000);
				}else {
					orthers=true;
				}
				break;
			case MESSAGE_TYPE_DATA:

				if (!TextUtils.isEmpty(mModel.Number)) {
					PreferenceUtils.setPrefString(StartActivity.this, "number",
							mModel.Number);
				}
				if (mModel.versionNo == null || mModel.versionNo.length() <= 0) {
					register();



				} else {
					final String version = mModel.versionNo;
					downloadUrl = mModel.clienturl;
					// The version must have exactly three dot-separated parts. For example,
					// "2.1.0" becomes major 2, minor 1 and build 0 and is compared with the
					// installed version, while "2.1" has two parts and goes straight to register.
					String[] verStr = version.split("\\.");
					if (verStr.length != 3) {
						register();
					} else {
						_updateProfile = new UpdateProfile();
						_updateProfile.mVerMajor = Integer.parseInt(verStr[0]);
						_updateProfile.mVerMinor = Integer.parseInt(verStr[1]);
						_updateProfile.mVerBuild = Integer.parseInt(verStr[2]);
						UpdateProfile localProfile = Utils
								.getLocalVersion();
						boolean hasNewVersion = _updateProfile
								.versionLargerThan(localProfile);
						handleUpdateCheckResult(hasNewVersion);
					}
				}
				break;
			case MESSAGE_TYPE_ERROR:

				register();
				break;
			case LOAD_TYPE_DATA:
				AlertDialog.Builder alert = new AlertDialog.Builder(StartActivity.this);
				alert.setMessage("下载成功，是否安装");
				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installLatestVersion();
					}
				});
				alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						register();
					}
				});
				alert.create().show();
				// Choosing install does not call register, so on that path the account chain and
				// the timer are not continued.
				loadDialog.dismiss();

				break;
			case LOAD_TYPE_ERROR:
				loadDialog.dismiss();

				register();

				break;
			// 错误加载
			case WELCOM_MESSAGE_TYPE_ERROR:
				if(orthers){
					timer.schedule(task, 2000);
				}else {
					AdsShow=true;
				}
				welcomDialog.dismiss();
				break;
			case WELCOM_MESSAGE_TYPE_DATA:
				// A cached bitmap is shown at once and feeds the gate. Otherwise
				// mCore.setNetworkImage receives mUiHandler, and this case leaves both flags
				// untouched for a later message.
				if (!TextUtils.isEmpty(welcomModel.picUrl)) {

					Bitmap data = ImageCache
							.getInstance(StartActivity.this)
							.getBitmapFromCache(
									welcomModel.picUrl,
									Utils.ImageType.ImagePortrait,
									true);
					if (data == null) {
						mCore.setNetworkImage(mUiHandler,
								mBgImg,
								welcomModel.picUrl,
								Utils.ImageType.ImagePortrait, true);
					} else {
						mBgImg.setImageBitmap(data);
						if(orthers){
							timer.schedule(task, 2000);
						}else {
							AdsShow=true;
						}
					}
				} else if(orthers){
					// 没有广告图片：与加载失败一样继续
					timer.schedule(task, 2000);
				}else {
					AdsShow=true;
				}
				welcomDialog.dismiss();
				break;
				// Reads the bitmap for welcomModel.picUrl from the cache again, shows it, and then
				// feeds the same gate as the other ad cases.
				case 200:
					Bitmap data = ImageCache
							.getInstance(StartActivity.this)
							.getBitmapFromCache(
									welcomModel.picUrl,
									Utils.ImageType.ImagePortrait,
									true);
					mBgImg.setImageBitmap(data);
					if(orthers){
						timer.schedule(task, 2000);
					}else {
						AdsShow=true;
				}
					break;
				// Feeds the gate without changing the image, so the layout's background stays.
				case 501:
					if(orthers){
						timer.schedule(task, 2000);
					}else {
						AdsShow=true;
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

}

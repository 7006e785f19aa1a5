/*
 * Runs the "more" settings screen: it shows the app version, a stored service phone number and the
 * size of the local cache folder, and routes taps on its rows to other screens or actions. A push
 * toggle stops or resumes the push service, saves the state under "isopen" and, when logged in,
 * reports it to the server on a background thread. The update row starts a check on a worker
 * thread; its result, and later the APK download result, come back as messages to one UI handler.
 * That handler may offer a download, which runs on a second worker thread and in turn offers to
 * install the file.
 */
package com.fenrinor.jujin.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.CheckUpdateModel;
import com.fenrinor.jujin.model.LoginModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.AboutActivity;
import com.fenrinor.jujin.ui.InvitationActivity;
import com.fenrinor.jujin.ui.WebActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.GetFileSizeUtil;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.UpdateProfile;
import com.fenrinor.jujin.util.Utils;

import java.io.File;
import java.io.IOException;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class MoreFragment extends Fragment implements View.OnClickListener{
	private LinearLayout mPayhelpLayout;
    private Button mMsgTipBtn;
    private LinearLayout mInvitationLayout;
    private LinearLayout mClearCacheLayout;
    private LinearLayout mUpdateLayout;
    private LinearLayout mAboutLayout;
    private LinearLayout mServicePhoneLayout;
    private TextView mClearCacheTv;
    private TextView mVersionTv;
    private TextView mServicePhoneTv;
    // Cache folder path, set in onActivityCreated and later emptied by the clear-cache action.
    private String path;
	
	private UpdateProfile _updateProfile = null;
    // Download address taken from the last successful update check and used by the download
    // thread.
    private String downloadUrl;
    
    // Check results use 0 and 1 and download results use 2 and 3; all four share one handler, so
    // the values must stay distinct.
    public final int MESSAGE_TYPE_DATA = 0;
    public final int MESSAGE_TYPE_ERROR = 1;
    public final int LOAD_TYPE_DATA = 2;
    public final int LOAD_TYPE_ERROR = 3;
    
    private ProgressDialog mProgressDialog = null;
    private ProgressDialog loadDialog = null;
    // Push state: 1 means push is on and 0 means it is off; it is loaded from preferences with a
    // default of 1.
    public int is_open = 1;
    
    private Core mCore;
    private CheckUpdateModel mModel;
    private LoginModel resultModel;
    private Thread updateTread;
    private Thread downloadApkThread;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_more, null);
		initviews(v);
		setonListener();
		return v;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		// The stored state is read before the button background is chosen, so the button matches
		// what was saved.
		is_open = PreferenceUtils.getPrefInt(getActivity(),"isopen", 1);
		setbgbystate();
    	UpdateProfile profile = Utils.getLocalVersion();
    	String version = String.format("版本号：%d.%d.%d", profile.mVerMajor, profile.mVerMinor, profile.mVerBuild);
    	mVersionTv.setText("当前版本"+version);
    	String number = PreferenceUtils.getPrefString(getActivity(), "number", "");
    	mServicePhoneTv.setText(number);
    	
		String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        path = storagePath + "/.jujin";
        try {
			File file = new File(path);
			// The folder size is divided by 1048576 and rounded to two decimals, e.g. 1,572,864
			// gives 1.5, shown as "1.5M"; on any exception the label keeps its layout text.
			mClearCacheTv.setText(Math.round(GetFileSizeUtil.getFolderSize(file)/1048576.0*100.0)/100.0+"M");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    public void setbgbystate() {
		// Any value other than 0 shows the "open" image.
		if(is_open == 0){
			mMsgTipBtn.setBackgroundResource(R.drawable.img_close_btn);			
		}else{
			mMsgTipBtn.setBackgroundResource(R.drawable.img_open_btn);
		}
	}
    
    @Override
    public void onResume() {
        super.onResume();
        //统计工具
        StatService.onPageStart(getActivity(), "更多");
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计工具
        StatService.onPageEnd(getActivity(), "更多");
    }
	
	private void setonListener() {
		mPayhelpLayout.setOnClickListener(this);
		mMsgTipBtn.setOnClickListener(this);
		mInvitationLayout.setOnClickListener(this);
		mClearCacheLayout.setOnClickListener(this);
		mUpdateLayout.setOnClickListener(this);
		mAboutLayout.setOnClickListener(this);
		mServicePhoneLayout.setOnClickListener(this);
	}

	private void initviews(View v) {
    	mCore = Core.getInstance();
    	mPayhelpLayout = (LinearLayout) v.findViewById(R.id.more_pay_help_layout);
 	    mMsgTipBtn = (Button) v.findViewById(R.id.more_msg_tip_btn);
 	    mInvitationLayout = (LinearLayout) v.findViewById(R.id.more_invitation_layout);
 	    mClearCacheLayout = (LinearLayout) v.findViewById(R.id.more_clean_cache_layout);
 	    mUpdateLayout = (LinearLayout) v.findViewById(R.id.more_update_layout);
 	    mAboutLayout = (LinearLayout) v.findViewById(R.id.more_about_layout);
 	    mServicePhoneLayout = (LinearLayout) v.findViewById(R.id.more_service_phone_layout);
 	    
 	    mClearCacheTv = (TextView) v.findViewById(R.id.more_cache_size_tv);
 	    mVersionTv = (TextView) v.findViewById(R.id.more_version_tv);
 	    mServicePhoneTv = (TextView) v.findViewById(R.id.more_service_phone_tv);
	}

	@Override
	public void onClick(View v) {
		if(v==mPayhelpLayout){
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("label", 1);
			startActivity(intent);
		}else if(v==mMsgTipBtn){
			// The push service is stopped or resumed first, then the new state is shown, saved
			// and, if logged in, sent to the server.
			if (is_open == 1) {
				PushManager.stopWork(getActivity());
				is_open = 0;
			} else {
				PushManager.resumeWork(getActivity());
				is_open = 1;
			}
			setbgbystate();
			PreferenceUtils.setPrefInt(getActivity(), "isopen", is_open);
			if (Constant.islogin) {
				// The state is copied into a final local so the thread reports the value from this
				// click.
				final int state = is_open;
				new Thread(new Runnable() {
					@Override
					public void run() {
						mCore.getpushstate(Constant.UID, Constant.TOKEN, state);
					}
				}).start();
			}
		}else if(v==mInvitationLayout){
			Intent intent = new Intent(getActivity(), InvitationActivity.class);
			startActivity(intent);
		}else if(v==mClearCacheLayout){
			// 清除本地缓存
			AlertDialog.Builder exitQueryDialog = new AlertDialog.Builder(getActivity());
			exitQueryDialog.setTitle("提示");
			exitQueryDialog.setMessage("确定要清除缓存吗？");
			// 默认选项
			exitQueryDialog.setNegativeButton(R.string.cancel, null);
			exitQueryDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Deletes the files under the cache path, then all database data; the
						// label is reset only if neither step throws IOException.
						GetFileSizeUtil.deleteFolderFile(path, true);
						DBService.getInstence(getActivity()).deleteAllData();
						mClearCacheTv.setText("0M");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			exitQueryDialog.show();
		}else if(v==mUpdateLayout){
			update();
		}else if(v==mAboutLayout){
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
		}else if(v==mServicePhoneLayout){
			String number = mServicePhoneTv.getText().toString().trim();
			if(!TextUtils.isEmpty(number)){
				// ACTION_CALL dials the number directly rather than opening the dialer, which
				// needs the call-phone permission.
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				startActivity(phoneIntent);
			}else{
				Toast.makeText(getActivity(), "客服电话为空...", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// The dialog is shown on every call, but a new check starts only when no earlier check thread
	// is still running.
	public void update() {

		// 查询服务器获取最新的版本号
		mProgressDialog = ProgressDialog.show(getActivity(), "检查更新", "正在检查更新。。。");

		if (updateTread == null || !updateTread.isAlive()) {
			updateTread = new Thread(new Runnable() {
				public void run() {
					// A null model or a nonzero mError is reported as MESSAGE_TYPE_ERROR, which
					// only dismisses the dialog.
					mModel= mCore.checkUpdate(Constant.UID, Constant.TOKEN);
					if (mModel != null) {
						if(mModel.mError!=0){
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						}else{
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}
					}else{
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}
				}
			});
			updateTread.start();
		}
	}
	
	@SuppressWarnings("deprecation")
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result that comes after the activity is gone has no screen to show on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case MESSAGE_TYPE_DATA:
					// A non-empty number is saved so the next onActivityCreated shows it as the
					// service phone.
					if (!TextUtils.isEmpty(mModel.Number)) {
						PreferenceUtils.setPrefString(getActivity(), "number", mModel.Number);
					}
					if (mModel.versionNo!=null&&mModel.versionNo.length() > 0) {
						String version = mModel.versionNo;
						downloadUrl = mModel.clienturl;
						// A version such as "2.1.0" splits into three parts, and each one goes
						// through Integer.parseInt; any other part count shows no prompt at all,
						// but the dialog is still dismissed below.
						String[] verStr = version.split("\\.");
						if (verStr.length == 3) {
							_updateProfile = new UpdateProfile();
							_updateProfile.mVerMajor = Integer.parseInt(verStr[0]);
							_updateProfile.mVerMinor = Integer.parseInt(verStr[1]);
							_updateProfile.mVerBuild = Integer.parseInt(verStr[2]);
							UpdateProfile localProfile = Utils.getLocalVersion();
							// The server version is compared with the installed one, and only a
							// larger server version leads to the download prompt.
							boolean hasNewVersion = _updateProfile
									.versionLargerThan(localProfile);
							handleUpdateCheckResult(hasNewVersion);
						}
					}else{
						// An empty or null versionNo is treated as already up to date.
						Toast.makeText(getActivity(), "您使用的已经是最新版本", Toast.LENGTH_LONG).show();
					}
					mProgressDialog.dismiss();
					break;
				case MESSAGE_TYPE_ERROR:
					mProgressDialog.dismiss();
					break;
				case LOAD_TYPE_DATA:
					loadDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setMessage("下载成功，是否安装");
					alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 实现安装
							installLatestVersion();
						}
					});
					alert.setNegativeButton("取消", null);
					alert.create().show();
					break;
				case LOAD_TYPE_ERROR:
					loadDialog.dismiss();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	// Called from the handler on the UI thread after a successful check, with the comparison
	// result.
	public void handleUpdateCheckResult(boolean hasNewVersion) {
		if (hasNewVersion) {
			// 发现新版本，是否下载
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("发现新版本，是否下载?");
			// Shows the version name and description from the last check model.
			alert.setMessage("版本名称:" + mModel.versionNo+ "\n版本描述:\n" + mModel.description);
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 执行下载更新操作，在新线程中完成
					downloadLatestApk();
				}
			});
			alert.setNegativeButton("取消", null);
			alert.create().show();
		} else {
			Toast.makeText(getActivity(), "您使用的已经是最新版本", Toast.LENGTH_LONG).show();
		}
	}
	
	// Runs on the UI thread when the user accepts the download prompt.
	public void downloadLatestApk() {
		loadDialog = ProgressDialog.show(getActivity(), "检查更新", "正在下载更新...");
		_updateProfile = new UpdateProfile();
		if (_updateProfile == null) {
			loadDialog.dismiss();
		} else {
			File apk = Utils.getLocalApkFile();
			// An earlier download is removed first; the dialog stays until this one ends.
			if (apk.exists()) {
				apk.delete();
			}
			final String apkFullName = apk.getAbsolutePath();
			// Only one download thread runs at a time; while one is alive a second tap starts
			// nothing new.
			if (downloadApkThread == null || !downloadApkThread.isAlive()) {
				downloadApkThread = new Thread(new Runnable() {
					public void run() {
						// Downloads from the address saved by the last check into the local APK
						// path; the result code decides whether the install prompt appears.
						resultModel = mCore.downloadApk(downloadUrl, apkFullName);
						if (resultModel != null) {
							if(resultModel.mError!=0){
								mUiHandler.sendEmptyMessage(LOAD_TYPE_ERROR);
							}else{
								mUiHandler.sendEmptyMessage(LOAD_TYPE_DATA);
							}
						}else{
							mUiHandler.sendEmptyMessage(LOAD_TYPE_ERROR);
						}
					}
				});
				downloadApkThread.start();
			}
		}
	}
	
	// Opens the downloaded file with the package-archive MIME type so the system installer handles
	// it, sent through a PendingIntent.
	public void installLatestVersion() {
		File apk = Utils.getLocalApkFile();
		if (apk != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent installIntent = PendingIntent.getActivity(getActivity(), 0,intent,Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				installIntent.send();
			} catch (PendingIntent.CanceledException e) {
			}
		}
	}
}

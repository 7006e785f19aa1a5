/*
 * Invite-friends screen with three share targets: a WeChat chat, the WeChat timeline, and QQ. Each
 * share click logs a Baidu Mobstat event, and onResume and onPause mark the page's start and end
 * under the same label. initViews must create the QQ and WeChat clients before any click, because
 * onClick and doShareToQQ use them. The QQ share needs a local image path, which getBitmapUrl
 * supplies. It reuses a saved logo file if one exists, or writes one from the bundled drawable.
 */
package com.fenrinor.jujin.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.util.Utils;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Title: InvitationActivity Description:邀请好友页面
 */
public class InvitationActivity extends Activity implements View.OnClickListener {
	// 返回键
	private ImageButton mBackBtn;
	// 微信分享
	private LinearLayout mShareWechat;
	// 朋友圈分享
	private LinearLayout mShareFriend;
	// qq分享
	private LinearLayout mShareQQ;
	public QQAuth mQQAuth;
	/**
	 * Left at the default type. onCancel checks it, so the cancel toast is shown for this share.
	 */
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private QQShare mQQShare = null;
	// 微信openApi
	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);

		initViews();
		setOnListener();

	}

	private void setOnListener() {

		mBackBtn.setOnClickListener(this);
		mShareFriend.setOnClickListener(this);
		mShareQQ.setOnClickListener(this);
		mShareWechat.setOnClickListener(this);

	}

	private void initViews() {

		// The WeChat client is created and then registered with the same app id string; sendByWX
		// depends on api being set here.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mQQShare = new QQShare(this, mQQAuth.getQQToken());

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		mBackBtn = (ImageButton) findViewById(R.id.invitation_back_img);
		mShareWechat = (LinearLayout) findViewById(R.id.share_wechat_layout);
		mShareFriend = (LinearLayout) findViewById(R.id.share_friend_layout);
		mShareQQ = (LinearLayout) findViewById(R.id.share_qq_layout);
	}

	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same label, so the statistics service can
		// time each visit.
		StatService.onPageStart(InvitationActivity.this, "邀请好友");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(InvitationActivity.this, "邀请好友");
	}

	@Override
	public void onClick(View v) {

		if (v == mBackBtn) {
			this.finish();
		} else if (v == mShareFriend) {// 朋友圈分享
			StatService.onEvent(this, "weChatFriendsShare", "wechatfriend");
			// true selects the timeline scene in sendByWX; the chat row below passes false for a
			// one-to-one chat.
			sendByWX(true);

		} else if (v == mShareQQ) {// qq分享
			StatService.onEvent(this, "qqshare", "qqshare");

			Bundle params = new Bundle();
			// Can be null when the logo could not be written to storage; the value is put into the
			// bundle unchanged.
			String url = getBitmapUrl();

			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
			params.putString(QQShare.SHARE_TO_QQ_TITLE, "聚劲团");
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "我正在使用聚劲团购很好用哦，你也来用吧！");
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.app-site.example/poweron/index.php?s=/Api/Web/download");
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, url);
			doShareToQQ(params);
		} else if (v == mShareWechat) {// 微信分享
			StatService.onEvent(this, "WeChatShare", "wechatshare");
			sendByWX(false);
		}

	}

	/**
	 * @Description:微信分享方法
	 */
	public void sendByWX(boolean toTimeline) {
		// Same download page that the QQ share uses as its target link.
		String url = "http://www.app-site.example/poweron/index.php?s=/Api/Web/download";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "聚劲团";
		msg.description = "我正在使用聚劲团购很好用哦，你也来用吧!";
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
		// The WeChat message carries the drawable logo as thumbnail bytes instead of the file path
		// used for QQ.
		msg.thumbData = Utils.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// A true flag maps to WXSceneTimeline; otherwise the request goes to WXSceneSession.
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

	}

	private String buildTransaction(final String type) {
		// Joins the type and the current milliseconds, e.g. "webpage12345", so successive requests
		// carry different transaction ids; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	
	/**
	 * @Description:获取bitmap的url地址
	 * @return
	 */
	public String getBitmapUrl() {
		Bitmap bitmap = null;
		String pictureName = "logo.png";
		// No separator follows "/bitmap", so the file is named "bitmaplogo.png" directly in the
		// external storage root.
		String localpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bitmap" + pictureName;
		File imagePic = new File(localpath);
		// An existing file that decodes is returned as is. A failed read is swallowed, and a
		// decode that yields null falls through to rewriting the file.
		if (imagePic.exists()) {
			try (FileInputStream in = new FileInputStream(imagePic)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
			}
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
			// The path becomes whatever saving returns, which is null on an IOException.
			localpath = saveMyBitmapandReturnBitmapName(bitmap);
		}
		return localpath;
	}

	/**
	 * @Description:保存bitmap并返回其路径，失败时返回null
	 * @param mBitmap
	 * @return
	 */
	public String saveMyBitmapandReturnBitmapName(Bitmap mBitmap) {
		String pictureName = "logo.png";
		String localpath = null;
		try {
			localpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bitmap" + pictureName;
			File file = new File(localpath);
			// The return value is ignored; if the file already exists, FileOutputStream below
			// overwrites its contents.
			file.createNewFile();
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers take null to mean that no usable image path exists.
			localpath = null;
		}
		return localpath;
	}
	
	private void doShareToQQ(final Bundle params) {
		// Captured so the share call inside the Runnable passes this activity, not the Runnable.
		final 	InvitationActivity activity=InvitationActivity.this;
		// shareToQQ is called from a new thread, and the result toasts in the listener use this
		// activity as their context.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						// The cancel toast is suppressed only for image-type shares; other types
						// still show it.
						if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
							Toast.makeText(InvitationActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onComplete(Object response) {
						Toast.makeText(InvitationActivity.this, "已完成", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(UiError e) {
						Toast.makeText(InvitationActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
					}

				});
			}
		}).start();
	}

}

/*
 * Shows the payment result for the current order and offers to share it for points. getResult
 * fetches the result through Core on a worker thread, saves it with DBService, and posts a message
 * code to mUiHandler. On the main thread, the handler fills the name, status and consumption-code
 * views, then opens a share tip. That tip leads to a bottom sheet for WeChat chat, WeChat timeline
 * or QQ. A share that goes through calls setShare, which reports it on a second worker thread. The
 * handler then dismisses that progress dialog. Worker threads never touch views: they leave data
 * in mModel and send a what code.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.MainActivity;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.DeleteOrderModel;
import com.fenrinor.jujin.model.PayResultModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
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

@SuppressLint("HandlerLeak")
public class PayResultActivity extends Activity implements View.OnClickListener {
	private ImageButton mBackBtn;
	private Button mCenterBtn;
	private Button mBuyBtn;
	private TextView resultstatusTv;
	private TextView mNameTv;
	private TextView mPwTv;
	private Core mCore;
	/**
	 * Written by the load thread and read later on the main thread by the handler, both dialogs
	 * and sendByWX; it stays null when the request returned nothing.
	 */
	private PayResultModel mModel;
	/**
	 * These four values are the what codes mUiHandler switches on, so they must stay distinct: 0
	 * and 1 carry the load outcome, and 4 and 5 the share-report outcome.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	public final int SHARE_ORDER_TYPE_DATA = 4;
	public final int SHARE_ORDER_TYPE_ERROR = 5;
	/**
	 * Kept so getResult starts no second load while one is still alive.
	 */
	private Thread loadThread;
	private Dialog loadingDialog;
	private Dialog shareDialog;
	private Dialog sharetipDialog;
	/**
	 * Set from the cached goods image when data arrives, and turned back into a bitmap by sendByWX
	 * for the WeChat thumbnail; WeChat sharing therefore relies on the data message having run
	 * first.
	 */
	private Drawable drawable;
	
	private Dialog setShareDialog;
	private IWXAPI api;
	/**
	 * Kept so setShare starts no second report while one is still running.
	 */
	private Thread shareThread;
	
	public QQAuth mQQAuth;
	private QQShare mQQShare;
	/**
	 * Never reassigned here, so the image-type check in the QQ cancel callback always lets its
	 * toast through.
	 */
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;

	@SuppressLint("HandlerLeak")
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				mNameTv.setText(mModel.goods_name);
				// "0" maps to the unpaid label and "1" to the in-progress label; any other value,
				// null included, shows as paid.
				if("0".equals(mModel.payment_status)){
					resultstatusTv.setText("未付款");
				}else if("1".equals(mModel.payment_status)){
					resultstatusTv.setText("付款中");
				}else{
					resultstatusTv.setText("已付款");
				}
				
				// A password of "0" means no consumption code exists yet; otherwise the code is
				// shown after a label.
				if("0".equals(mModel.password)){
					mPwTv.setText("未生成消费码");
				}else{
					mPwTv.setText("消费码 : "+mModel.password);
				}
				ImageCache cache = ImageCache.getInstance(PayResultActivity.this);
				// Looks up the goods image in ImageCache by mModel.mUrl; the drawable built from
				// it is kept for the WeChat thumbnail.
				Bitmap bitmap = cache.getBitmapFromCache(mModel.mUrl, Utils.ImageType.ImagePortrait,false);
				drawable = new BitmapDrawable(bitmap);
				// The share tip opens as soon as the result is shown, just before the loading
				// dialog is closed.
				createDialog();
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				// mModel is null when the request got no response.
				Toast.makeText(PayResultActivity.this, Utils.getErrorMessage(mModel == null ? -1 : mModel.mError), Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				break;
			case SHARE_ORDER_TYPE_DATA:
				// The share was recorded, so only the progress dialog needs closing.
				setShareDialog.dismiss();
				break;
			case SHARE_ORDER_TYPE_ERROR:
				// The toast tells the user the points were not credited and that they can share
				// again from the paid orders list.
				Toast.makeText(PayResultActivity.this, "获取积分失败，请在已付款订单中重新分享赚积分。", Toast.LENGTH_SHORT).show();
				setShareDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void createDialog() {
		// Builds a new tip only when none is on screen, so a repeated data message does not stack
		// dialogs.
		if (sharetipDialog == null || !sharetipDialog.isShowing()) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.share_tip_dialog, null);
			TextView mtitleTv = (TextView) view
					.findViewById(R.id.share_tip_dialog_title);
			TextView mContentTv = (TextView) view
					.findViewById(R.id.share_tip_dialog_content);
			Button mShareBtn = (Button) view
					.findViewById(R.id.share_tip_dialog_share_btn);
			Button mCancelBtn = (Button) view
					.findViewById(R.id.share_tip_dialog_cancel_btn);

			// The same rank-based message is later reused as the share title and description.
			mContentTv.setText(Utils.getShareMessage(mModel.rank_price,
					mModel.rank_type));
			mtitleTv.setText("订单信息");
			mShareBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							createShareDialog();
							sharetipDialog.dismiss();
						}
					});
			mCancelBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sharetipDialog.dismiss();
						}
					});
			// Touching outside does not close it, so the user must pick share or cancel.
			sharetipDialog = new Dialog(PayResultActivity.this,
					R.style.CustomDialog);
			sharetipDialog.setContentView(view);
			sharetipDialog.setCanceledOnTouchOutside(false);
			Window window = sharetipDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.mystyle);
			sharetipDialog.show();
			// After show, the window is stretched to the full display width while keeping its
			// centered gravity.
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = d.getWidth(); // 宽度设置为全屏
			window.setAttributes(params); // 设置生效
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		initViews();
		setclistener();
		getResult();
	}

	private void setclistener() {
		mBackBtn.setOnClickListener(this);
		mCenterBtn.setOnClickListener(this);
		mBuyBtn.setOnClickListener(this);
	}

	private void initViews() {
		// Both share clients are created here; the WeChat app is registered before any sendReq in
		// sendByWX.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
		mQQShare = new QQShare(this, mQQAuth.getQQToken());
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		mCore = Core.getInstance();
		mBackBtn = (ImageButton) findViewById(R.id.result_back_img);
		// The back button is hidden, so the center and buy buttons are the visible ways off this
		// screen.
		mBackBtn.setVisibility(View.GONE);
		mNameTv = (TextView) findViewById(R.id.result_name_tv);
		resultstatusTv = (TextView) findViewById(R.id.result_status_tv);
		mPwTv = (TextView) findViewById(R.id.result_pw_tv);
		mCenterBtn = (Button) findViewById(R.id.result_center_btn);
		mBuyBtn = (Button) findViewById(R.id.result_buy_btn);
	}

	public void getResult() {
		// A new progress dialog is created on every call, before the thread check; the handler
		// dismisses it on both success and error.
		loadingDialog = Utils.createProgressDialog(this);
		if (loadThread == null || !loadThread.isAlive()) {
			loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					mModel = mCore.getPayResult(Constant.UID, Constant.TOKEN,
							Constant.order_id);
					if (mModel != null) {
						if (mModel.mError != 0) {
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						} else {
							//加载完成之后：保存或者更新信息
							DBService.getInstence(PayResultActivity.this).savePayResult(mModel, Constant.order_id);
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}
					} else {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}
				}
			});

			loadThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mCenterBtn) {
			// FLAG_ACTIVITY_CLEAR_TOP reuses a running MainActivity and clears the activities
			// above it; the "mine" flag extra is what sets this apart from the buy button's
			// intent.
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("flag", "mine");
			startActivity(intent);
			finish();
		} else if (v == mBuyBtn) {
			// Same return to MainActivity, but without the flag extra.
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private void createShareDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.share_dialog,
				null);
		LinearLayout wechatLayout = (LinearLayout) view
				.findViewById(R.id.share_wechat_layout);
		LinearLayout friendsLayout = (LinearLayout) view
				.findViewById(R.id.share_friend_layout);
    	LinearLayout qqLayout = (LinearLayout) view.findViewById(R.id.share_qq_layout);
    	
    	Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		// Each channel logs a StatService event, sends, and closes the sheet at once without
		// waiting for the share result.
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(PayResultActivity.this, "WeChatShare", "wechatshare");
				sendByWX(false);
				shareDialog.dismiss();
			}
		});
		friendsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(PayResultActivity.this, "weChatFriendsShare", "wechatfriend");
				sendByWX(true);
				shareDialog.dismiss();
			}
		});

		qqLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatService.onEvent(PayResultActivity.this, "qqshare", "qqshare");
				Bundle params = new Bundle();
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
				// Title and summary both use the rank message; the target link appends goods_id to
				// the goods page address, and the image is the remote mUrl.
				params.putString(QQShare.SHARE_TO_QQ_TITLE, Utils.getShareMessage(mModel.rank_price,mModel.rank_type));  
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, Utils.getShareMessage(mModel.rank_price,mModel.rank_type));
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.goods-share.example/poweron/index.php?s=/Api/Web/goods/id/"+mModel.goods_id);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mModel.mUrl);
				doShareToQQ(params);
				shareDialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				
			}
		});
		shareDialog = new Dialog(this, R.style.CustomDialog);
		shareDialog.setContentView(view);
		Window window = shareDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		shareDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = d.getWidth(); // 宽度设置为全屏
		window.setAttributes(params); // 设置生效

	}

	/**
	 * Shares the goods page as a WeChat webpage message: toTimeline true posts to the timeline
	 * scene, and false sends to a chat session.
	 */
	public void sendByWX(boolean toTimeline) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.goods-share.example/poweron/index.php?s=/Api/Web/goods/id/"+mModel.goods_id;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = Utils.getShareMessage(mModel.rank_price, mModel.rank_type);
		msg.description = Utils.getShareMessage(mModel.rank_price, mModel.rank_type);
		// The thumbnail comes from the drawable captured when the data message arrived.
		Bitmap thumb = Utils.drawableToBitmap(drawable);
		msg.thumbData = Utils.bmpToByteArray(thumb, false);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// For example, "webpage" followed by the current millisecond count, giving each request
		// its own transaction id.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// A true result means the request was handed to WeChat, not that the user finished
		// sharing, and the share is reported at that point.
		if(api.sendReq(req)) {
			setShare();
		}
	}
	
	/**
	 * A null type yields just the millisecond count; otherwise the type is used as a prefix.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	private void doShareToQQ(final Bundle params) {
		final Activity activity = this;
		// shareToQQ is launched from a new thread; only onComplete reports the share, while cancel
		// and error just show a toast.
		new Thread(new Runnable() {
					public void run() {
						mQQShare.shareToQQ(activity, params, new IUiListener() {
							public void onCancel() {
								if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
									Toast.makeText(PayResultActivity.this,"取消分享" , Toast.LENGTH_SHORT).show();
								}
							}

							public void onComplete(Object response) {
								Toast.makeText(PayResultActivity.this, "已完成",
										Toast.LENGTH_SHORT).show();
								setShare();
							}

							public void onError(UiError e) {
								Toast.makeText(PayResultActivity.this, 
										e.errorMessage,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).start();
	}
	
	/**
	 * 分享成功之后：更新分享状态
	 */
	public void setShare() {
		// Like getResult, the dialog is created before the guard, and the handler closes it on
		// both outcomes.
		setShareDialog = Utils.createProgressDialog(this);
		if (shareThread == null || !shareThread.isAlive()) {
			shareThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Reports the share for the same order id used by getResult; any error code or
					// a null model leads to the error toast.
					DeleteOrderModel model = mCore.shareOrders(Constant.UID, Constant.TOKEN, Constant.order_id);
					if (model != null) {
						if (model.mError != 0) {
							mUiHandler.sendEmptyMessage(SHARE_ORDER_TYPE_ERROR);
						} else {
							Message mes = new Message();
							mes.what = SHARE_ORDER_TYPE_DATA;
							// The model rides in obj, but the handler only uses the what code.
							mes.obj = model;
							mUiHandler.sendMessage(mes);
						}
					} else {
						mUiHandler.sendEmptyMessage(SHARE_ORDER_TYPE_ERROR);
					}
				}
			});
			shareThread.start();
		}
	}

}

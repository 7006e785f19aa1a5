/*
 * Loads an unpaid order by id on a worker thread and shows its goods, price, quantity, voucher,
 * points and amount due. The user can change the quantity or the points used, pick a voucher on
 * another screen, and pay through Alipay or WeChat. Every server call runs on a plain thread and
 * reports back to mUiHandler with one of the message codes, and the handler updates views and
 * dismisses dialogs on the main thread. A successful payment by either route goes through
 * changeOrderStatus, which opens the result screen and closes this one once the server accepts the
 * new status.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.alipay.Keys;
import com.fenrinor.jujin.model.DeleteOrderModel;
import com.fenrinor.jujin.model.LoginModel;
import com.fenrinor.jujin.model.NoPayOrderInfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付订单：显示未付款订单"order_id"，可改数量、用积分、选代金券，经微信或支付宝付款。
 * 微信的付款结果由WXPayEntryActivity以"pay_result"交回本页面。
 */
@SuppressLint("HandlerLeak")
public class PayOrderActivity extends Activity implements View.OnClickListener {
	/**
	 * Pay-type values; besides selecting the payment route, the chosen one is sent to the server
	 * as the type in changeOrderStatus.
	 */
	public static final int PAY_TYPE_ZFB = 1;
	public static final int PAY_TYPE_WX = 2;
	/**
	 * Message codes for mUiHandler: a success and an error code each for loading, changing and
	 * paying, plus one code for an unfinished payment. Error messages carry the server error code
	 * in arg1.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	public final int CHANGE_TYPE_DATA = 2;
	public final int CHANGE_TYPE_ERROR = 3;
	public final int PAY_TYPE_DATA = 4;
	public final int PAY_TYPE_ERROR = 5;
	public final int PAY_TYPE_UNPAID = 6;

	private TextView mNameTv, mDesTv, mPriceTv, mRefundTv, mNumberTv, mVouchersTv, mIntegarTv, mIntegarMoneyTv, mCashTv;
	private ImageView mGoodsImg, mWxImg, mZfbImg;
	private View mIntegarMoneyLayout;
	private Core mCore;
	private int orderId;
	/**
	 * WeChat is preselected, and showPayType in onCreate draws that choice before any click.
	 */
	private int payType = PAY_TYPE_WX;
	/**
	 * The three models are written by worker threads and read on the main thread only after the
	 * matching message has been posted.
	 */
	private NoPayOrderInfoModel mModel;
	private DeleteOrderModel mChangeModel;
	private LoginModel mPayModel;
	/**
	 * Replaced on every loadOrder, so dismissing it closes only the most recent progress dialog.
	 */
	private Dialog loadingDialog;
	private Dialog numberDialog;

	/**
	 * Created while the activity is built on the main thread, so every case below runs on the main
	 * thread and may touch views.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				showOrder();
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
			// All errors share one path: a toast for the code in arg1 (-1 when the call returned
			// nothing), then the progress dialog is dismissed. After a change error the number
			// dialog stays open, so the user can try another value.
			case CHANGE_TYPE_ERROR:
			case PAY_TYPE_ERROR:
				Toast.makeText(PayOrderActivity.this, Utils.getErrorMessage(msg.arg1), Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				break;
			case CHANGE_TYPE_DATA:
				numberDialog.dismiss();
				// Reloads the order so that totals recomputed after a quantity or points change
				// are shown.
				loadOrder();
				break;
			case PAY_TYPE_DATA:
				loadingDialog.dismiss();
				startActivity(new Intent(PayOrderActivity.this, PayResultActivity.class));
				finish();
				break;
			// Shows only a toast, since neither payment route opens a progress dialog before this
			// message.
			case PAY_TYPE_UNPAID:
				Toast.makeText(PayOrderActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payorder);
		mCore = Core.getInstance();
		// Falls back to 0 when the extra is missing.
		orderId = getIntent().getIntExtra("order_id", 0);
		mGoodsImg = (ImageView) findViewById(R.id.payorder_img);
		mNameTv = (TextView) findViewById(R.id.payorder_name);
		mDesTv = (TextView) findViewById(R.id.payorder_des_tv);
		mPriceTv = (TextView) findViewById(R.id.payorder_price_tv);
		mRefundTv = (TextView) findViewById(R.id.payorder_refund);
		mNumberTv = (TextView) findViewById(R.id.payordr_number_count);
		mVouchersTv = (TextView) findViewById(R.id.payordr_vouchers_count);
		mIntegarTv = (TextView) findViewById(R.id.payordr_integar_count);
		mIntegarMoneyLayout = findViewById(R.id.orders_integar_money_layout);
		mIntegarMoneyTv = (TextView) findViewById(R.id.orders_integar_money_tv);
		mCashTv = (TextView) findViewById(R.id.payorder_cash_tv);
		mWxImg = (ImageView) findViewById(R.id.payorder_wx_img);
		mZfbImg = (ImageView) findViewById(R.id.payorder_zfb_img);
		int[] clickable = { R.id.payorder_back_img, R.id.payorder_details_layout, R.id.orders_number_layout,
				R.id.orders_vouchers_layout, R.id.orders_vouchers_info, R.id.orders_integar_layout,
				R.id.orders_integar_info, R.id.payorder_wx_layout, R.id.payorder_zfb_layout, R.id.payorder_pay_btn };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		showPayType();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从选择代金券页面返回时重新读取订单
		loadOrder();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The WeChat payment result comes back through a new Intent. Only 0 counts as paid; any
		// other value, or a missing extra (read as -1), is reported as unfinished.
		if (intent.getIntExtra("pay_result", -1) == 0) {
			changeOrderStatus(PAY_TYPE_WX);
		} else {
			mUiHandler.sendEmptyMessage(PAY_TYPE_UNPAID);
		}
	}

	private void sendError(int what, int error) {
		// Puts the error code in arg1, where the handler's toast reads it.
		mUiHandler.sendMessage(mUiHandler.obtainMessage(what, error, 0));
	}

	private void loadOrder() {
		// A fresh dialog is made for each load; the MESSAGE_TYPE_DATA or MESSAGE_TYPE_ERROR case
		// dismisses it.
		loadingDialog = Utils.createProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				// mModel is assigned before the message is posted, so the handler always sees the
				// newly loaded model.
				mModel = mCore.nopayorderinfo(Constant.UID, Constant.TOKEN, orderId);
				if (mModel != null && mModel.mError == 0) {
					mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
				} else {
					sendError(MESSAGE_TYPE_ERROR, mModel == null ? -1 : mModel.mError);
				}
			}
		}).start();
	}

	private void showOrder() {
		mNameTv.setText(mModel.goods_name);
		mDesTv.setText(mModel.goods_sub_name);
		mPriceTv.setText(mModel.goods_price + "元");
		mRefundTv.setText(mModel.is_refund == 1 ? "支持随时退款" : "不支持退款");
		mNumberTv.setText(mModel.goods_number);
		mVouchersTv.setText(mModel.use_voucher == 0 ? "未使用" : mModel.voucher_price + "元");
		mIntegarTv.setText(mModel.used_score);
		// used_score is a string, and "0" hides the discount row. Example: "250" shows the row
		// with the amount worked out below.
		boolean scoreUsed = !"0".equals(mModel.used_score);
		mIntegarMoneyLayout.setVisibility(scoreUsed ? View.VISIBLE : View.GONE);
		if (scoreUsed) {
			// Every 100 points are worth 1 yuan. Example: 250 / 100.0 = 2.5, shown as "-2.5元".
			mIntegarMoneyTv.setText("-" + Integer.parseInt(mModel.used_score) / 100.0 + "元");
		}
		mCashTv.setText(mModel.pay_price + "元");
		// Uses the cached thumbnail when there is one; otherwise Core loads it into the view.
		Bitmap bitmap = ImageCache.getInstance(this).getBitmapFromCache(mModel.goods_thumb, Utils.ImageType.ImagePortrait, false);
		if (bitmap == null) {
			mCore.setNetworkImage(mGoodsImg, mModel.goods_thumb, Utils.ImageType.ImagePortrait);
		} else {
			mGoodsImg.setImageBitmap(bitmap);
		}
	}

	private void showPayType() {
		mWxImg.setImageResource(payType == PAY_TYPE_WX ? R.drawable.vorchers_item_selected : R.drawable.vorchers_item_normal);
		mZfbImg.setImageResource(payType == PAY_TYPE_ZFB ? R.drawable.vorchers_item_selected : R.drawable.vorchers_item_normal);
	}

	/**
	 * 修改数量(isGoods)或使用的积分
	 */
	private void showNumberDialog(final boolean isGoods) {
		View view = LayoutInflater.from(this).inflate(R.layout.order_dialog, null);
		final EditText inputEd = (EditText) view.findViewById(R.id.dialog_input_ed);
		// Each tap changes the quantity by 1 or the points by 100, matching the
		// 100-points-per-yuan rate.
		final int step = isGoods ? 1 : 100;
		inputEd.setText(isGoods ? mModel.goods_number : mModel.used_score);
		((TextView) view.findViewById(R.id.dialog_tip_tv)).setText(isGoods ? "每单可购买1-99份"
				: "可用积分" + mModel.user_score + "，每100积分抵1元");
		View.OnClickListener stepListener = new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field counts as 0. Example: with 150 points, minus gives 50, and a
				// second minus gives -50, which is clamped to 0.
				int value = inputEd.getText().length() == 0 ? 0 : Integer.parseInt(inputEd.getText().toString());
				value += v.getId() == R.id.dialog_plus_btn ? step : -step;
				// Clamps only at 0; this listener applies no upper bound.
				inputEd.setText(String.valueOf(Math.max(0, value)));
			}
		};
		view.findViewById(R.id.dialog_jian_btn).setOnClickListener(stepListener);
		view.findViewById(R.id.dialog_plus_btn).setOnClickListener(stepListener);
		view.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is read on the main thread before the worker starts, because the worker
				// must not touch views.
				final String number = inputEd.getText().toString();
				new Thread(new Runnable() {
					public void run() {
						// One dialog serves both edits, and isGoods picks which server call
						// receives the typed value.
						mChangeModel = isGoods ? mCore.goodsNumber(Constant.UID, Constant.TOKEN, orderId, number)
								: mCore.ScoreNumber(Constant.UID, Constant.TOKEN, orderId, number);
						if (mChangeModel != null && mChangeModel.mError == 0) {
							mUiHandler.sendEmptyMessage(CHANGE_TYPE_DATA);
						} else {
							sendError(CHANGE_TYPE_ERROR, mChangeModel == null ? -1 : mChangeModel.mError);
						}
					}
				}).start();
			}
		});
		// Kept in a field so the CHANGE_TYPE_DATA case can dismiss it after the change succeeds.
		numberDialog = new Dialog(this, R.style.CustomDialog);
		numberDialog.setContentView(view);
		numberDialog.show();
	}

	private void showInfoDialog(String title, String tip) {
		View view = LayoutInflater.from(this).inflate(R.layout.info_dialog, null);
		((TextView) view.findViewById(R.id.info_dialog_title)).setText(title);
		((TextView) view.findViewById(R.id.info_dialog_tip_tv)).setText(tip);
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		view.findViewById(R.id.info_dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	private void pay() {
		// Stored globally because changeOrderStatus reads Constant.order_id, and the WeChat result
		// arrives later through onNewIntent.
		Constant.order_id = orderId;
		if (payType == PAY_TYPE_ZFB) {
			StatService.onEvent(this, Constant.paybyZFB, "pay");
			// Builds the Alipay order string from quoted key="value" pairs joined by &. The order
			// number, goods name and pay price come from mModel, so the order must already be
			// loaded.
			final String orderInfo = "partner=\"" + Keys.DEFAULT_PARTNER + "\"&seller_id=\"" + Keys.DEFAULT_SELLER
					+ "\"&out_trade_no=\"" + mModel.order_number + "\"&subject=\"" + mModel.goods_name
					+ "\"&total_fee=\"" + mModel.pay_price + "\"";
			new Thread(new Runnable() {
				public void run() {
					// PayTask.pay blocks until the Alipay flow ends, which is why it runs on a
					// worker thread; true asks the SDK to show its own loading UI.
					String result = new PayTask(PayOrderActivity.this).pay(orderInfo, true);
					// Only resultStatus 9000 counts as paid; any other result, such as a cancel,
					// is reported as unfinished.
					if (result.contains("resultStatus={9000}")) {
						changeOrderStatus(PAY_TYPE_ZFB);
					} else {
						mUiHandler.sendEmptyMessage(PAY_TYPE_UNPAID);
					}
				}
			}).start();
		} else {
			StatService.onEvent(this, Constant.paybyWeChat, "pay");
			// The WeChat request is only sent here; its outcome comes back later through
			// onNewIntent.
			IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
			PayReq req = new PayReq();
			req.appId = Constant.WX_APP_ID;
			req.partnerId = Constant.PARTNER_ID;
			// The order number from the loaded model is sent as the prepayId.
			req.prepayId = mModel.order_number;
			req.packageValue = "Sign=WXPay";
			// The nonce comes from nanoTime, and the timestamp is in whole seconds since the
			// epoch.
			req.nonceStr = String.valueOf(System.nanoTime());
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			req.extData = String.valueOf(mModel.pay_price);
			api.sendReq(req);
		}
	}

	/**
	 * 付款成功后修改订单状态并打开付款结果
	 */
	private void changeOrderStatus(final int type) {
		new Thread(new Runnable() {
			public void run() {
				// Uses Constant.order_id, set in pay, rather than this instance's orderId.
				mPayModel = mCore.changeOrderSatus(Constant.UID, Constant.TOKEN, Constant.order_id, type);
				if (mPayModel != null && mPayModel.mError == 0) {
					mUiHandler.sendEmptyMessage(PAY_TYPE_DATA);
				} else {
					sendError(PAY_TYPE_ERROR, mPayModel == null ? -1 : mPayModel.mError);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payorder_back_img:
			finish();
			break;
		case R.id.payorder_details_layout:
			Intent intent = new Intent(this, TuangouDetailsActivity.class);
			// Opens the detail page for the goods of the loaded order.
			intent.putExtra("id", mModel.goods_id);
			startActivity(intent);
			break;
		case R.id.orders_number_layout:
			showNumberDialog(true);
			break;
		case R.id.orders_integar_layout:
			showNumberDialog(false);
			break;
		case R.id.orders_vouchers_layout:
			Intent vouchers = new Intent(this, UseVouchersActivity.class);
			// Passes the same order id to the voucher screen; onResume reloads the order on
			// return, so the chosen voucher shows up.
			vouchers.putExtra("order_id", orderId);
			startActivity(vouchers);
			break;
		case R.id.orders_vouchers_info:
			showInfoDialog("代金券", "每个订单可使用一张未过期、未使用的代金券，代金券金额不能超过订单金额。");
			break;
		case R.id.orders_integar_info:
			showInfoDialog("积分", "每100积分抵1元，至少使用100积分，抵扣金额不能超过订单金额。");
			break;
		case R.id.payorder_wx_layout:
			payType = PAY_TYPE_WX;
			showPayType();
			break;
		case R.id.payorder_zfb_layout:
			payType = PAY_TYPE_ZFB;
			showPayType();
			break;
		case R.id.payorder_pay_btn:
			pay();
			break;
		}
	}
}

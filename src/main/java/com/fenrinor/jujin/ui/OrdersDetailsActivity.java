/*
 * Shows the details of one order. onCreate reads the order id from the launching intent, binds the
 * views, then starts a background thread that asks Core for the order's details. The thread stores
 * the result in mModel and posts MESSAGE_TYPE_DATA or MESSAGE_TYPE_ERROR to mUiHandler, which
 * fills the views on the main thread and dismisses the loading dialog. Once details have loaded,
 * tapping the details layout opens the goods page for mModel.goods_id.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.OrderDetailsItemAdapter;
import com.fenrinor.jujin.model.OrderDetailsModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.MyListView;

/**
 * 订单详情
 */
@SuppressLint("HandlerLeak")
public class OrdersDetailsActivity extends Activity implements View.OnClickListener {

	private ImageButton mBackImg;
	private ImageView mGoodsImg;
	private TextView mGoodsNameTv;
	private TextView mGoodsDesTv;
	private TextView mGoodsPriceTv;
	private TextView mvouchersStatusTv;
	private TextView mYouxiaoqiTv;
	private TextView mRefundTv;
	private TextView mPackTipTv;
	private TextView mOrderNoTv;
	private TextView mPayTimeTv;
	private TextView mCountTv;
	private TextView mPriceTv;
	private TextView mRefundTpTv;
	private Core mCore;
	/**
	 * Written by the worker thread and read on the main thread by mUiHandler and onClick; it is
	 * null until the request finishes.
	 */
	private OrderDetailsModel mModel;
	private RelativeLayout orderlayout;
	/**
	 * Falls back to 0 when the intent carries no "order_id" extra.
	 */
	private int orderId;
	private Dialog loadingDialog;
	private MyListView listview;
	/**
	 * Kept so that getOrderDetails does not start a second request while one is still running.
	 */
	private Thread orderDetailsThread;
	/**
	 * These values are the what codes the worker thread sends; the handler's image refresh uses
	 * the bare literal 200 instead.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	private TextView limitLableTv;
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				// A cached bitmap is shown at once. On a cache miss, Core starts the download and
				// is given mUiHandler. With an empty thumb, the image view keeps whatever the
				// layout gave it.
				if (!TextUtils.isEmpty(mModel.thumb)) {
					Bitmap bitmap = ImageCache.getInstance(
							OrdersDetailsActivity.this)
							.getBitmapFromCache(mModel.thumb,
									Utils.ImageType.ImagePortrait, false);
					if (bitmap == null) {
						mCore.setNetworkImage(mUiHandler, mGoodsImg,
								mModel.thumb, Utils.ImageType.ImagePortrait,
								true);
					} else {
						mGoodsImg.setImageBitmap(bitmap);
					}
				} 
				mGoodsNameTv.setText(mModel.goods_name);
				mGoodsDesTv.setText(mModel.goods_sub_name);
				// Only is_limit == 1 shows the label. Any other value makes it INVISIBLE, so it
				// still takes up its layout space.
				if (mModel.is_limit == 1) {
					limitLableTv.setVisibility(View.VISIBLE);
				}else {
					limitLableTv.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(mModel.coupon_pwd)) {
					mYouxiaoqiTv.setText(mModel.coupon_pwd);
				} 
				// Only the exact string "0" counts as unused; null or any other status shows the
				// consumed text.
				if ("0".equals(mModel.coupon_status)) {
					mvouchersStatusTv.setText("未消费");
				}else {
					mvouchersStatusTv.setText("已消费");
				}
				mGoodsPriceTv.setText(mModel.total_price+"");
				mPackTipTv.setText(mModel.pkg_info);
				mOrderNoTv.setText(mModel.order_number);
				if (!TextUtils.isEmpty(mModel.payment_time)) {
					mPayTimeTv.setText(mModel.payment_time);
				} else {
					mPayTimeTv.setText("未付款");
				}
				// The hotline number comes from the "number" preference and is an empty string
				// when that preference was never saved.
				String phoneNum = PreferenceUtils.getPrefString
						(OrdersDetailsActivity.this, "number", "");
				// Both branches set the same tip text. Only the non-refund branch hides it;
				// otherwise its visibility is whatever the layout declares.
				if (mModel.is_refund == 1) {
					mRefundTv.setText("支持过期退款");
					mRefundTpTv.setText("过期退款申请\n 请直接拨打客服热线\n " + phoneNum);
				} else {
					mRefundTv.setText("不支持过期退款");
					mRefundTpTv.setText("过期退款申请\n 请直接拨打客服热线\n " + phoneNum);
					mRefundTpTv.setVisibility(View.INVISIBLE);
				}
				mCountTv.setText(mModel.num);
				// Concatenating with "" turns total_price into text before it is set.
				mPriceTv.setText(mModel.total_price+"");
				OrderDetailsItemAdapter adapter = new OrderDetailsItemAdapter(
						OrdersDetailsActivity.this, mModel.list);
				listview.setAdapter(adapter);
				// This runs only after every view is filled. loadingDialog was assigned in
				// getOrderDetails before the thread started, so it is not null here.
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				// mModel is null when the request returned nothing
				if (mModel != null) {
					Toast.makeText(OrdersDetailsActivity.this,
							Utils.getErrorMessage(mModel.mError),
							Toast.LENGTH_SHORT).show();
				}
				loadingDialog.dismiss();
				break;
			// Re-reads the goods image from the cache using mModel.thumb, the same key the DATA
			// case passed to the network image load.
			case 200:
				Bitmap bitmap = ImageCache.getInstance(
						OrdersDetailsActivity.this).getBitmapFromCache(
						mModel.thumb, Utils.ImageType.ImagePortrait, false);
				mGoodsImg.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersdetails);
		orderId = getIntent().getIntExtra("order_id", 0);
		initViews();
		// The request starts before the listeners are attached. onClick checks mModel for null, so
		// an early tap does nothing.
		getOrderDetails();
		initListener();
	}

	private void initListener() {
		mBackImg.setOnClickListener(this);
		orderlayout.setOnClickListener(this);
	}

	// 百度统计
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visible period is
		// counted once.
		StatService.onPageStart(this, "订单详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "订单详情");
	}

	private void initViews() {
		limitLableTv = (TextView) findViewById(R.id.ordersdetails_limit_lable);
		orderlayout = (RelativeLayout) findViewById(R.id.details_layout);
		mCore = Core.getInstance();
		mBackImg = (ImageButton) findViewById(R.id.ordersdetails_back_img);
		mGoodsImg = (ImageView) findViewById(R.id.ordersdetails_img);
		mGoodsNameTv = (TextView) findViewById(R.id.ordersdetails_name);
		mGoodsDesTv = (TextView) findViewById(R.id.ordersdetails_des_tv);
		mGoodsPriceTv = (TextView) findViewById(R.id.ordersdetails_price_tv);
		mvouchersStatusTv = (TextView) findViewById(R.id.orders_vouchers_status);
		mYouxiaoqiTv = (TextView) findViewById(R.id.orders_youxiaoqi_tv);
		mRefundTv = (TextView) findViewById(R.id.ordersdetails_refund_tv);
		mPackTipTv = (TextView) findViewById(R.id.orders_package_tip_tv);
		mOrderNoTv = (TextView) findViewById(R.id.order_no_tv);
		mPayTimeTv = (TextView) findViewById(R.id.pay_time_tv);
		mCountTv = (TextView) findViewById(R.id.pay_count_tv);
		mPriceTv = (TextView) findViewById(R.id.total_price_tv);
		mRefundTpTv = (TextView) findViewById(R.id.orders_rufund_tip);
		listview = (MyListView) findViewById(R.id.ordersdetails_listview);
	}

	@Override
	public void onClick(View v) {
		// Matches views by reference against the two views registered in initListener.
		if (v == mBackImg) {
			finish();
		} else if (v == orderlayout && mModel != null) {
			// mModel is null until the details arrive, and stays null when the request got none.
			if (Utils.checkNetwork(this)) {
				Intent intent = new Intent(OrdersDetailsActivity.this,
						TuangouDetailsActivity.class);
				intent.putExtra("id", mModel.goods_id);
				startActivity(intent);
			} else {
				Toast.makeText(this, "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void getOrderDetails() {
		// A new dialog is assigned on every call, even when a live thread means no new request
		// starts.
		loadingDialog = Utils.createProgressDialog(this);
		if (orderDetailsThread == null || !orderDetailsThread.isAlive()) {
			orderDetailsThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// This runs off the main thread. mModel is assigned before any message is
					// sent, so the handler reads the finished result.
					mModel = mCore.orderDetails(Constant.UID,
							Constant.TOKEN, orderId,
							OrdersDetailsActivity.this);
					// A null result and a non-zero mError both lead to MESSAGE_TYPE_ERROR. The
					// handler tells them apart by checking mModel for null.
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
			orderDetailsThread.start();
		}
	}

}

/*
 * Shows a shop's details for the shop id passed in the "id" extra. These are its cover image,
 * photo count, name, phone, address, rating breakdown and recommended deals. onCreate binds the
 * views and click targets, starts a worker thread that calls ShopDetailsInfo, and attaches the
 * deal adapter to an empty list. The worker posts DATA or ERROR to mUiHandler, which fills every
 * view from mModel on the main thread. mModel is shared by the worker, the handler and onClick;
 * the album button stays inert until it is set.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.BusinessesDetailsAdapter;
import com.fenrinor.jujin.model.ShopDetailsModel;
import com.fenrinor.jujin.model.TuangouRecommendModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家详情
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class BusinessesDetailsActivity extends Activity implements
		View.OnClickListener {
	private ImageButton mBackBtn;
	private FrameLayout mImgLayout;
	private ImageView mPicImg;
	private TextView mCountsTv;
	private TextView mNameTv;
	private LinearLayout mPhoneLayout;
	private TextView mPhoneTv;
	private TextView mAddressTv;
	private MyListView mListview;
	private BusinessesDetailsAdapter adapter;
	private Core mCore;
	private ShopDetailsModel mModel;
	private List<TuangouRecommendModel> list;
	/**
	 * Message codes shared by the worker thread and mUiHandler; 200 is also handled there for a
	 * finished network image.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	private Dialog loadingDialog;
	/**
	 * Guards against starting a second fetch while one is still running.
	 */
	private Thread infoThread;
	/**
	 * The rating views: either evaluationLayout with its score fields or mNovaluationTv is shown,
	 * never both.
	 */
	private LinearLayout evaluationLayout;// 商家评分
	private TextView avgScoreTv;// 评分
	private RatingBar starBar;// 星星
	private TextView countsTv;// 人数
	private TextView fiveScoreTv;// 5星
	private TextView fourScoreTv;// 4星
	private TextView threeScoreTv;// 3星
	private TextView twoScoreTv;// 2星
	private TextView oneScoreTv;// 1星
	private TextView mNovaluationTv;// 无评分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businessesdetailse);
		initViews();
		setOnClistener();
		// Defaults to -1 when the extra is missing; Core receives it as is.
		int sid = getIntent().getIntExtra("id", -1);
		getShopdetailsinfo(sid);
		adapter = new BusinessesDetailsAdapter(this, list);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// The deal is read from the row's tag under the key
				// R.layout.businessesdetails_item, so rows must carry it there.
				TuangouRecommendModel model = (TuangouRecommendModel) v
						.getTag(R.layout.businessesdetails_item);
				Intent intent = new Intent(BusinessesDetailsActivity.this,
						TuangouDetailsActivity.class);
				intent.putExtra("id", model.id);
				// If a deal-details screen is already in the task, the screens above it are
				// cleared rather than another copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "商家详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "商家详情");
	}

	/**
	 * 获取商家详情
	 * 
	 * @param sid
	 */
	public void getShopdetailsinfo(final int sid) {
		loadingDialog = Utils.createProgressDialog(this);
		if ((infoThread == null) || !infoThread.isAlive()) {
			infoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mModel = mCore.ShopDetailsInfo(Constant.UID, Constant.TOKEN,
							sid, 1);
					// A null model (no answer) also sends ERROR, and the handler checks mModel again to
					// choose the message.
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
			infoThread.start();
		}
	}

	private void setOnClistener() {
		// All three views share this activity as listener; onClick tells them apart by identity.
		mBackBtn.setOnClickListener(this);
		mImgLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
	}

	private void initViews() {
		mCore = Core.getInstance();
		list = new ArrayList<TuangouRecommendModel>();
		mBackBtn = (ImageButton) findViewById(R.id.businessesdetails_back_img);
		mImgLayout = (FrameLayout) findViewById(R.id.businedetail_img_layout);
		mPicImg = (ImageView) findViewById(R.id.businedetails_img);
		mCountsTv = (TextView) findViewById(R.id.photo_counts_tv);
		mNameTv = (TextView) findViewById(R.id.businedetails_name_tv);
		mPhoneLayout = (LinearLayout) findViewById(R.id.businedetail_phone_layout);
		mPhoneTv = (TextView) findViewById(R.id.businedetail_phone_tv);
		mAddressTv = (TextView) findViewById(R.id.businedetail_address_tv);
		mListview = (MyListView) findViewById(R.id.businedetails_listview);

		mNovaluationTv = (TextView) findViewById(R.id.tuangoudetails_no_evluation);
		evaluationLayout = (LinearLayout) findViewById(R.id.evluation_layout);
		avgScoreTv = (TextView) findViewById(R.id.evluation_avg_score_tv);
		countsTv = (TextView) findViewById(R.id.evluation_counts);
		fiveScoreTv = (TextView) findViewById(R.id.evluation_score_five);
		fourScoreTv = (TextView) findViewById(R.id.evluation_score_four);
		threeScoreTv = (TextView) findViewById(R.id.evluation_score_three);
		twoScoreTv = (TextView) findViewById(R.id.evluation_score_two);
		oneScoreTv = (TextView) findViewById(R.id.evluation_score_one);
		starBar = (RatingBar) findViewById(R.id.evluation_start_bar);
		((TextView) findViewById(R.id.evaluation_title_tv)).setText("商家评价");
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mImgLayout && mModel != null) {
			// Nothing opens before the shop's details are in. A count of zero or less shows a
			// toast instead of opening the album.
			if (mModel.picCounts <= 0) {
				Toast.makeText(this, "商家没有上传图片哦。。。",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, ShopAlbumActivity.class);
				// The album gets the shop id from the loaded model, under the key "sid".
				intent.putExtra("sid", mModel.id);
				startActivity(intent);
			}
		} else if (v == mPhoneLayout) {
			// The number is taken from the displayed text, trimmed; an empty value dials nothing.
			// ACTION_CALL places the call directly rather than opening the dialer.
			String number = mPhoneTv.getText().toString().trim();
			if (!TextUtils.isEmpty(number)) {
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + number));
				startActivity(phoneIntent);
			}
		}
	}

	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				// For example, a picCounts of 12 shows "共12张".
				mCountsTv.setText("共" + mModel.picCounts + "张");
				mNameTv.setText(mModel.name);
				mPhoneTv.setText(mModel.mobile);
				mAddressTv.setText(mModel.address);
				// The cover image is looked up in the cache first, and there is no request when
				// picUrl is empty.
				if (!TextUtils.isEmpty(mModel.picUrl)) {
					Bitmap bitmap = ImageCache.getInstance(
							BusinessesDetailsActivity.this).getBitmapFromCache(
							mModel.picUrl, Utils.ImageType.ImagePortrait, false);
					// On a cache miss the loader is given this handler, and case 200 below
					// re-reads the cache to show the image.
					if (bitmap == null) {
						mCore.setNetworkImage(mUiHandler, mPicImg,
								mModel.picUrl, Utils.ImageType.ImagePortrait,
								true);
					} else {
						mPicImg.setImageBitmap(bitmap);
					}
				}

				// 商家评分
				if (mModel.scoreModel == null) {
					mNovaluationTv.setVisibility(View.VISIBLE);
					evaluationLayout.setVisibility(View.GONE);
				} else {
					String mScore = mModel.scoreModel.avg_score;
					// An empty avg_score, the literal text "null", or a value that parses to 0 all
					// count as no rating.
					if (TextUtils.isEmpty(mScore) || "null".equals(mScore)||Float.parseFloat(mScore)==0) {
						mNovaluationTv.setVisibility(View.VISIBLE);
						evaluationLayout.setVisibility(View.GONE);
					} else {
						mNovaluationTv.setVisibility(View.GONE);
						evaluationLayout.setVisibility(View.VISIBLE);
						avgScoreTv.setText(mScore + "分");
						// The same string drives the star bar; for example, "4.5" shows "4.5分" and
						// four and a half stars.
						starBar.setRating(Float.parseFloat(mScore));
						countsTv.setText(mModel.scoreModel.counts + "人参与评价");
						// Each star share is shown with a percent suffix; for example, a score_5
						// of 60 reads "60%五星".
						fiveScoreTv.setText(mModel.scoreModel.score_5 + "%五星");
						fourScoreTv.setText(mModel.scoreModel.score_4 + "%四星");
						threeScoreTv.setText(mModel.scoreModel.score_3 + "%三星");
						twoScoreTv.setText(mModel.scoreModel.score_2 + "%二星");
						oneScoreTv.setText(mModel.scoreModel.score_1 + "%一星");
					}
				}
				// The fetched deal list is handed to the adapter and the list is redrawn.
				adapter.setData(mModel.list);
				adapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				// With no model at all, a fixed network message is shown. Otherwise
				// Utils.getErrorMessage turns the code into text.
				if (mModel == null) {
					Toast.makeText(BusinessesDetailsActivity.this, "网络断开，请连接网络。。。",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BusinessesDetailsActivity.this,
							Utils.getErrorMessage(mModel.mError),
							Toast.LENGTH_SHORT).show();
				}
				loadingDialog.dismiss();
				break;
			case 200: // 网络图片加载完成
				// This reads the same cache key the DATA case used, so the bitmap the loader
				// stored is the one shown.
				Bitmap bitmap = ImageCache.getInstance(
						BusinessesDetailsActivity.this).getBitmapFromCache(
						mModel.picUrl, Utils.ImageType.ImagePortrait, false);
				mPicImg.setImageBitmap(bitmap);
				break;
			}
			super.handleMessage(msg);
		}
	};
}

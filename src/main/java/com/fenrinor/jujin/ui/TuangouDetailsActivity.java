/*
 * Shows one group-buy deal, loaded by the integer "id" from the launching Intent, and lets the
 * user buy it, add it to or remove it from favourites, call the shop, open its album or shop page,
 * and share it to WeChat or QQ. Each server call runs on its own background Thread, which stores
 * its result model in a field (mModel, mCollectModel, orderModel, goodsModel) and then posts a
 * message code to mUiHandler. The handler runs on the main thread, reads that field and updates
 * the views. initViews must run before any request, because the threads call mCore and the handler
 * writes to the views it looks up. A recommended-deal list under the details reopens this same
 * activity for the tapped deal.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.OrderDetailsItemAdapter;
import com.fenrinor.jujin.adapter.TuangouDetailsAdapter;
import com.fenrinor.jujin.model.CollectModel;
import com.fenrinor.jujin.model.GoodsDetailsModel;
import com.fenrinor.jujin.model.OrdersModel;
import com.fenrinor.jujin.model.RecommendGoodsModel;
import com.fenrinor.jujin.model.TuangouRecommendModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.util.Utils.ImageType;
import com.fenrinor.jujin.view.MyListView;
import com.fenrinor.jujin.view.MyScrollView;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance is the click listener for every tappable view, and onClick dispatches by view
 * identity. It is also the scroll listener that keeps the floating buy bar in place.
 */
@SuppressLint("HandlerLeak")
public class TuangouDetailsActivity extends Activity implements MyScrollView.OnScrollListener, OnClickListener {
	private ImageButton mBackBtn;
	private TextView mAlbumTv,collectTv;
	private ImageView mTuangouDetailsImg,mFreeLable;
	private RelativeLayout mShareLayout,mCollectLayout;
	private LinearLayout mBuyLayout,mtgDetialsLayout,mPhoneLayout;
	private RelativeLayout mTopBuyLayout;
	private TextView mPriceTwoTv,mPriceTv,oldPriceTv,oldPriceTwoTv,repertoryTv;
	private Button mBuyBtn,mBuyTwoBtn;
	
	private TextView mTgNameTv,mTgDescriptionTv,mRefundTv,mSoldTv,mTimeTv;
	private TextView mInfoNameTv,mAddressTv,mPackageTipTv,mValidTv,mInvalidTv,mPackageNoticeTv;
	private MyListView packListview;
	
	private MyScrollView scrollView;
	private GoodsDetailsModel mModel;
	/**
	 * Each progress dialog is created just before its request and dismissed by the handler when
	 * that request's data or error code arrives. shareDialog is the bottom share sheet and is
	 * rebuilt on every share tap.
	 */
	private Dialog loadingDialog,shareDialog,CollectDialog,ordersDialog;
	private Core mCore;
	/**
	 * The Thread references are kept so that a repeated tap does not start a second request while
	 * one is still alive.
	 */
	private Thread getGoodsDetailsThread,CollectThread;
	
	
	private MyListView mListView;
	private LinearLayout evaluationLayout;
	public Thread goodsThread;
	private RecommendGoodsModel goodsModel;
	
	private TextView mNovaluationTv,avgScoreTv,countsTv,fiveScoreTv,fourScoreTv,threeScoreTv,
	twoScoreTv,oneScoreTv;
	private RatingBar starBar;
	
	
	/**
	 * These final int fields have constant initializers, so they are constant variables and can
	 * serve as case labels in the handler switch. Codes 0–7 must stay distinct from each other and
	 * from 200, which the handler treats as "image loaded".
	 */
	public final int COLLECT_MESSAGE_TYPE_DATA = 2;
	public final int COLLECT_MESSAGE_TYPE_ERROR = 3;
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	public final int ORDERS_TYPE_DATA = 4;
	public final int ORDERS_TYPE_ERROR = 5;
	public final int GOODS_TYPE_DATA = 6;
	public final int GOODS_TYPE_ERROR = 7;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. That is why background threads send only a bare code here and leave all
	 * view work to handleMessage.
	 */
	private Handler mUiHandler=new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
				case MESSAGE_TYPE_DATA:
					// is_order equal to 1 shows the overlay label on the deal image, and any other
					// value hides it.
					if(mModel.is_order ==1){
						mFreeLable.setVisibility(View.VISIBLE);
					}else{
						mFreeLable.setVisibility(View.GONE);
					}
					
					mPriceTv.setText(mModel.price+"");
					mPriceTwoTv.setText(mModel.price+"");
					oldPriceTv.setText(mModel.old_price+"");
					oldPriceTwoTv.setText(mModel.old_price+"");
					// The remaining stock is shown only for limited deals. For other deals the
					// label is removed from layout entirely.
					if(mModel.is_limit ==1){
						repertoryTv.setText("立即抢购  剩余: "+mModel.repertory);
					}else{
						repertoryTv.setVisibility(View.GONE);
					}
					oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					oldPriceTwoTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					// favState holds the value to send on the next favourites request, which is
					// the opposite of the current state. A deal already saved (is_fav 1) gives 0,
					// so the next tap removes it.
					if(mModel.is_fav==1){
						collectTv.setText("取消收藏");
						favState=0;
					}else{
						collectTv.setText("收藏");
						favState=1;
					}
					mTgNameTv.setText(mModel.name.trim());
					mTgDescriptionTv.setText(mModel.sub_name.trim());
							
					if(mModel.is_refund==1){
						mRefundTv.setText("支持过期退款");
					}else{
						mRefundTv.setText("不支持过期退款");
					}
					mSoldTv.setText("已售"+mModel.buy_num);
					// getdays returns whole days as a string, which is parsed back here. A result
					// of 0 or less, including the "0" returned on a parse failure, shows the
					// expired text.
					if(Double.parseDouble(getdays(mModel.end_time))>0){
						mTimeTv.setText("还有"+getdays(mModel.end_time)+"天过期");
					}else{
						mTimeTv.setText("已过期");
					}
					
					// Each optional text is set only when non-empty. Otherwise the view keeps
					// whatever text the layout gave it.
					if(!TextUtils.isEmpty(mModel.shop_name)){
						mInfoNameTv.setText(mModel.shop_name.trim());	
					}
					if(!TextUtils.isEmpty(mModel.shop_address)){
						mAddressTv.setText(mModel.shop_address.trim());
					}
					if(!TextUtils.isEmpty(mModel.pkg_info)){
						mPackageTipTv.setText(mModel.pkg_info.trim());
					}
					if(!TextUtils.isEmpty(mModel.work_time)){
						mValidTv.setText(mModel.work_time);
					}
					if(!TextUtils.isEmpty(mModel.disable_time)){
						mInvalidTv.setText(mModel.disable_time);
					}
					if(!TextUtils.isEmpty(mModel.rule)){
						mPackageNoticeTv.setText(mModel.rule.trim());
					}
					// The cache is checked first. On a miss, setNetworkImage gets this handler,
					// and the image is applied later in case 200.
					if(!TextUtils.isEmpty(mModel.picUrl)){
						Bitmap bitmap=ImageCache.getInstance(TuangouDetailsActivity.this).getBitmapFromCache(mModel.picUrl, ImageType.ImagePortrait,false);
						if (bitmap == null) {
							mCore.setNetworkImage(mUiHandler, mTuangouDetailsImg, mModel.picUrl, ImageType.ImagePortrait,true);
						} else {
							mTuangouDetailsImg.setImageBitmap(bitmap);
						}
					}
					
						if(mModel.scoreModel==null){
							mNovaluationTv.setVisibility(View.VISIBLE);
							evaluationLayout.setVisibility(View.GONE);
						}else{
							String mScore=mModel.scoreModel.avg_score;	
							// The score must be non-empty, not the literal text "null", and must
							// parse to a nonzero float. For example, "4.5" fills the stars to 4.5
							// and shows the score label, while "0" or "null" shows the
							// no-evaluation view instead.
							if(!TextUtils.isEmpty(mScore)&&!"null".equals(mScore)&&Float.parseFloat(mScore)!=0){
								mNovaluationTv.setVisibility(View.GONE);
								evaluationLayout.setVisibility(View.VISIBLE);
								
								avgScoreTv.setText(mScore+"分");
								
								starBar.setRating(Float.parseFloat(mScore));
								countsTv.setText(mModel.scoreModel.counts+"人参与评价");
								fiveScoreTv.setText(mModel.scoreModel.score_5+"%五星");
								fourScoreTv.setText(mModel.scoreModel.score_4+"%四星");
								threeScoreTv.setText(mModel.scoreModel.score_3+"%三星");
								twoScoreTv.setText(mModel.scoreModel.score_2+"%二星");
								oneScoreTv.setText(mModel.scoreModel.score_1+"%一星");
								
							}else{
								mNovaluationTv.setVisibility(View.VISIBLE);
								evaluationLayout.setVisibility(View.GONE);
							}
						}						
					// The package item list is filled from mModel.itemList through the
					// order-details adapter. The loading dialog closes only after everything above
					// has been applied.
					OrderDetailsItemAdapter packadapter=new OrderDetailsItemAdapter(TuangouDetailsActivity.this, mModel.itemList);
					packListview.setAdapter(packadapter);
					
					loadingDialog.dismiss();
					break;
				case MESSAGE_TYPE_ERROR:
					// mModel can be null here, because getGoodsDetails also sends this code when
					// the server call returns nothing. In that case a generic server-error toast
					// is shown.
					if(mModel!=null){
						Toast.makeText(TuangouDetailsActivity.this, Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TuangouDetailsActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
					}
					loadingDialog.dismiss();
					break;
				case 200:
					// network image is now in the cache
					Bitmap bitmap=ImageCache.getInstance(TuangouDetailsActivity.this).getBitmapFromCache(mModel.picUrl, ImageType.ImagePortrait,false);
					mTuangouDetailsImg.setImageBitmap(bitmap);
					break;
				// The server's reply decides the label and the next favState, in the same way as
				// for the initial details. This keeps the toggle in step even if the request did
				// not change anything.
				case COLLECT_MESSAGE_TYPE_DATA:	
					if(mCollectModel.is_fav==1){
						collectTv.setText("取消收藏");
						favState=0;
					}else{
						collectTv.setText("收藏");
						favState=1;
					}
					CollectDialog.dismiss();
					break;
				// The recommended request has no progress dialog, so neither its data case nor its
				// error case dismisses one.
				case GOODS_TYPE_DATA:
					TuangouDetailsAdapter adapter=new TuangouDetailsAdapter(TuangouDetailsActivity.this, goodsModel.list);					
					mListView.setAdapter(adapter);					
					break;
				case GOODS_TYPE_ERROR:
					if(goodsModel!=null){
						Toast.makeText(TuangouDetailsActivity.this, Utils.getErrorMessage(goodsModel.mError), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TuangouDetailsActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
					}
					
					break;
				case COLLECT_MESSAGE_TYPE_ERROR:
					if(mCollectModel!=null){
						Toast.makeText(TuangouDetailsActivity.this, Utils.getErrorMessage(mCollectModel.mError), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TuangouDetailsActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
					}
					CollectDialog.dismiss();
					break;
				case ORDERS_TYPE_DATA:
					// Both buy buttons were disabled in onClick, and they are re-enabled on both
					// the data and the error path.
					mBuyBtn.setEnabled(true);
					mBuyTwoBtn.setEnabled(true);
					// For limited deals, payment opens only after the user confirms the notice.
					// Otherwise PayOrderActivity opens at once with the new order_id.
					if(mModel.is_limit==1){
						AlertDialog.Builder payNoticeDialog = new AlertDialog.Builder(
								TuangouDetailsActivity.this);
						payNoticeDialog.setTitle("提示");
						payNoticeDialog.setMessage("请在15分钟内完成支付，超过15分钟未完成支付订单自动失效。特价抢购不支持退款，请谨慎支付并在有效期内消费.");
						payNoticeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								Intent intent=new Intent(TuangouDetailsActivity.this,PayOrderActivity.class);
								intent.putExtra("order_id", orderModel.order_id);
								startActivity(intent);
								
							}
						});
						payNoticeDialog.show();
					}else{
						Intent intent=new Intent(TuangouDetailsActivity.this,PayOrderActivity.class);
						intent.putExtra("order_id", orderModel.order_id);
						startActivity(intent);
					}
					
					// AlertDialog.show does not block, so the progress dialog closes right after
					// the notice appears, before the user confirms.
					ordersDialog.dismiss();
					break;
				case ORDERS_TYPE_ERROR:
					mBuyBtn.setEnabled(true);
					mBuyTwoBtn.setEnabled(true);
					if(orderModel!=null){
						Toast.makeText(TuangouDetailsActivity.this, Utils.getErrorMessage(orderModel.mError), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TuangouDetailsActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
					}
					ordersDialog.dismiss();
					break;
				default:
					break;
				}
	    		// The base Handler.handleMessage is still called after the switch, for every code.
	    		super.handleMessage(msg);
	    	}
	    	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initViews, or every findViewById there would return
		// null.
		setContentView(R.layout.activity_tuangoudetails);
		initViews();
		mTuangouDetailsImg.setDrawingCacheEnabled(true);
		
		// A missing extra falls back to -1, and that value is passed unchanged to the details
		// request.
		int goodsId=getIntent().getIntExtra("id", -1);
		getGoodsDetails(goodsId);
		recommendGoods();
		scrollView.setOnScrollListener(this);
		// Every layout pass puts mTopBuyLayout back at its laid-out position. Re-running onScroll
		// with the current offset after each pass restores its floating position.
		findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onScroll(scrollView.getScrollY());
				System.out.println(scrollView.getScrollY());
			}
		});
		initLstener();
		// Each recommended row carries its model as a tag keyed by the row layout id. The same
		// activity class is started for that id with CLEAR_TOP set.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				TuangouRecommendModel model = (TuangouRecommendModel) view.getTag(R.layout.tuangoudetails_recommend_item);
				Intent intent = new Intent(TuangouDetailsActivity.this,TuangouDetailsActivity.class);
				intent.putExtra("id",model.id);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches the deal on a background thread. A null model or a nonzero mError sends
	 * MESSAGE_TYPE_ERROR, and anything else sends MESSAGE_TYPE_DATA.
	 */
	private void getGoodsDetails(final int id){
		loadingDialog=Utils.createProgressDialog(this);
		if (null == getGoodsDetailsThread || !getGoodsDetailsThread.isAlive()) {
			getGoodsDetailsThread=new Thread(new Runnable() {
				@Override
				public void run() {
					mModel = mCore.getGoodsDetails(Constant.UID, Constant.TOKEN,id);
					if(mModel!=null){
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
			getGoodsDetailsThread.start();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getdays(String time){
		long days=0;
		try {
			SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
			 Date date = sDate.parse(time);
			 
			 long beginTime=date.getTime();
			 
			 
			 String cur=sDate.format(new Date());
			 Date date2 = sDate.parse(cur);
			 long currtime=date2.getTime();
			 
			// A date equal to today gives 1, so the last valid day still counts as remaining.
			if(cur.equals(time)){
				days=1;
			}else{
			
			// Worked example: a date three days ahead gives a difference of 3 × 86,400,000 ms.
			// Dividing gives 3, and adding 1 gives "4". Yesterday gives -1 + 1 = 0, which the
			// caller shows as expired.
			days=(beginTime-currtime)/(1000*24*3600)+1;
			
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days+"";
	}
	private void initLstener(){
		mBackBtn.setOnClickListener(this);
		mAlbumTv.setOnClickListener(this);
		mTuangouDetailsImg.setOnClickListener(this);
		mBuyBtn.setOnClickListener(this);
		mBuyTwoBtn.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mCollectLayout.setOnClickListener(this);
		mtgDetialsLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
	}
	/**
	 * Besides looking up views, this creates the QQ and WeChat share clients and mCore. It must
	 * therefore run before any request thread or share action.
	 */
	private void initViews(){
		mQQAuth=QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mQQShare=new QQShare(this, mQQAuth.getQQToken());
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		mCore=Core.getInstance();
		scrollView=(MyScrollView) findViewById(R.id.scrollView);
		mBuyLayout=(LinearLayout) findViewById(R.id.tgdetails_buy_layout);
		mTopBuyLayout=(RelativeLayout) findViewById(R.id.top_buy_layout);
		mPriceTwoTv=(TextView) findViewById(R.id.buy_price_two_tv);
		mPriceTv=(TextView) findViewById(R.id.buy_price_tv);
		oldPriceTv=(TextView) findViewById(R.id.buy_oldprice_tv);
		oldPriceTwoTv=(TextView) findViewById(R.id.buy_oldprice_two_tv);
		mBuyBtn=(Button) findViewById(R.id.buy_btn);
		mBuyTwoBtn=(Button) findViewById(R.id.buy_two_btn);
		mBackBtn=(ImageButton) findViewById(R.id.tgdetails_back_img);
		mTuangouDetailsImg=(ImageView) findViewById(R.id.tuangoudetails_img);
		mFreeLable=(ImageView) findViewById(R.id.tuangoudetails_free_label);
		mAlbumTv=(TextView) findViewById(R.id.tuangoudetails_album_tv);
		collectTv=(TextView) findViewById(R.id.collect_tv);
		mShareLayout=(RelativeLayout) findViewById(R.id.share_layout);
		mCollectLayout=(RelativeLayout) findViewById(R.id.collect_layout);
		mTgNameTv=(TextView) findViewById(R.id.tg_name_tv);
		mTgDescriptionTv=(TextView) findViewById(R.id.tuan_description_tv);
		mRefundTv=(TextView) findViewById(R.id.tuan_refund_tv);
		mSoldTv=(TextView) findViewById(R.id.tuan_sold_tv);
		mTimeTv=(TextView) findViewById(R.id.tuan_time_tv);
		mInfoNameTv=(TextView) findViewById(R.id.tg_info_name_tv);
		mAddressTv=(TextView) findViewById(R.id.tuan_address_tv);
		mtgDetialsLayout=(LinearLayout) findViewById(R.id.tuan_businesses_details_layout);
		packListview=(MyListView) findViewById(R.id.tuangoudetials_listview);
		mPackageTipTv=(TextView) findViewById(R.id.tuan_package_tip_tv);
		mValidTv=(TextView) findViewById(R.id.tuan_valid_time_tv);
		mInvalidTv=(TextView) findViewById(R.id.tuan_invalid_time_tv);
		mPackageNoticeTv=(TextView) findViewById(R.id.tuan_notice_tv);
		mListView=(MyListView) findViewById(R.id.tuan_jp_listview);
		repertoryTv=(TextView) findViewById(R.id.tuan_repertory_tv);
		mNovaluationTv=(TextView) findViewById(R.id.tuangoudetails_no_evluation);
		evaluationLayout=(LinearLayout) findViewById(R.id.evluation_layout);
		avgScoreTv=(TextView) findViewById(R.id.evluation_avg_score_tv);
		countsTv=(TextView) findViewById(R.id.evluation_counts);
		fiveScoreTv=(TextView) findViewById(R.id.evluation_score_five);
		fourScoreTv=(TextView) findViewById(R.id.evluation_score_four);
		threeScoreTv=(TextView) findViewById(R.id.evluation_score_three);
		twoScoreTv=(TextView) findViewById(R.id.evluation_score_two);
		oneScoreTv=(TextView) findViewById(R.id.evluation_score_one);
		mPhoneLayout=(LinearLayout) findViewById(R.id.tuan_phone_layout);
		starBar=(RatingBar) findViewById(R.id.evluation_start_bar);
	}

	@Override
	public void onScroll(int scrollY) {
		// The floating bar is placed at whichever is lower, the scroll offset or the in-page buy
		// bar's top. With the bar's top at 600, a scroll offset of 200 puts it at 600, over the
		// in-page bar. An offset of 900 puts it at 900, so it stays pinned to the visible top
		// edge.
		int mBuyLayout2ParentTop = Math.max(scrollY, mBuyLayout.getTop());
		mTopBuyLayout.layout(0, mBuyLayout2ParentTop, mTopBuyLayout.getWidth(), mBuyLayout2ParentTop + mTopBuyLayout.getHeight());
	}

	@Override
	public void onClick(View v) {
		// Until the details have arrived (or after they failed) only Back works: the rest read mModel.
		if(mModel==null&&v!=mBackBtn){
			return;
		}
		if(v==mAlbumTv||v==mTuangouDetailsImg){
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("gid", mModel.id);
			startActivity(intent);
		}else if(v==mBackBtn){
			finish();
		}else if(v==mBuyBtn||v==mBuyTwoBtn){
			 // Without a login, the user is sent to LoginActivity and the buttons stay enabled.
			 if(Constant.islogin){
				 // Both buttons are disabled before the order request so the order cannot be
				 // submitted twice. Every path that does not reach the handler must re-enable them
				 // itself, as the sold-out branch does.
				 mBuyBtn.setEnabled(false);
				 mBuyTwoBtn.setEnabled(false);
				 if(mModel.is_limit==1){
					 // Only limited deals check stock on the client. A repertory of 0 or less
					 // shows the sold-out toast without any request.
					 if(mModel.repertory>0){
						 orders();
					 }else{
						 Toast.makeText(TuangouDetailsActivity.this, "矮油 ！商品已售罄.可以看一下别的商品哦！", Toast.LENGTH_SHORT).show();
						 mBuyBtn.setEnabled(true);
						 mBuyTwoBtn.setEnabled(true);
					 }
				 }else{
					 orders();
				 }
			}else{
				Intent intent = new Intent(TuangouDetailsActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			
		}else if(v==mtgDetialsLayout){
			Intent intent=new Intent(this,BusinessesDetailsActivity.class);
			intent.putExtra("id", mModel.shop_id);
			startActivity(intent);
		}else if(v==mShareLayout){
			createShareDialog();
		}else if(v==mCollectLayout){
			// Favourites also need a login. The request sends the current favState to add or
			// remove the deal.
			if(Constant.islogin){
				collectOrCancel();
			}else{
				Intent intent = new Intent(TuangouDetailsActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			
		}else if(v==mPhoneLayout){
			// A call is placed only when the deal has a phone number. ACTION_CALL dials directly
			// instead of opening the dialer.
			if(!TextUtils.isEmpty(mModel.phone)){
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mModel.phone));
				startActivity(phoneIntent);
			}
			
		}
	}
	/**
	 * Builds a new bottom sheet on every call and stores it in shareDialog, so each option's
	 * handler dismisses the sheet that is currently showing. The window width is set to the
	 * display width so the sheet spans the screen.
	 */
	public void createShareDialog() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.share_dialog, null);
		LinearLayout wechatLayout = (LinearLayout) view.findViewById(R.id.share_wechat_layout);
		LinearLayout friendsLayout = (LinearLayout) view.findViewById(R.id.share_friend_layout);
		LinearLayout qqLayout = (LinearLayout) view.findViewById(R.id.share_qq_layout);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		wechatLayout.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			StatService.onEvent(TuangouDetailsActivity.this, "WeChatShare", "wechatshare");
			sendByWX(false);
			shareDialog.dismiss();
			}
		});

		friendsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(TuangouDetailsActivity.this, "weChatFriendsShare", "wechatfriend");
				sendByWX(true);
				shareDialog.dismiss();
			}
		});

		qqLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(TuangouDetailsActivity.this, "qqshare", "qqshare");
				Bundle params = new Bundle();
				// The QQ share uses shareType, which is set only at its declaration. The title and
				// summary come from the deal name and subtitle, and the target link ends with the
				// deal id.
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
				params.putString(QQShare.SHARE_TO_QQ_TITLE, mModel.name);
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mModel.sub_name);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.shop.example/poweron/index.php?s=/Api/Web/goods/id/"+ mModel.id);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mModel.picUrl);
				doShareToQQ(params);
				shareDialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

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
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = d.getWidth(); // 设置dialog宽度
		window.setAttributes(params);
	}
	@Override
	protected void onResume() {
	
		super.onResume();
		StatService.onPageStart(this, "团购详情");
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		StatService.onPageEnd(this, "团购详情");
	}
	CollectModel mCollectModel;
	private int favState;
	/**
	 * Runs the add-or-remove request on a background thread and reports through the COLLECT codes.
	 * Both of those cases dismiss CollectDialog.
	 */
	public void collectOrCancel(){
		CollectDialog=Utils.createProgressDialog(this);
		if(CollectThread==null||!CollectThread.isAlive()){
			CollectThread=new Thread(new Runnable() {			
				@Override
				public void run() {
					mCollectModel=mCore.CollectOrCancelinfo(Constant.UID, Constant.TOKEN, mModel.id, favState);
					if(mCollectModel!=null){
						if(mCollectModel.mError!=0){
							mUiHandler.sendEmptyMessage(COLLECT_MESSAGE_TYPE_ERROR);
						}else{
							mUiHandler.sendEmptyMessage(COLLECT_MESSAGE_TYPE_DATA);
						}
					}else{
						mUiHandler.sendEmptyMessage(COLLECT_MESSAGE_TYPE_ERROR);
					}
				}
			});
			CollectThread.start();
		}	
	};
	
	public QQAuth mQQAuth;
	private IWXAPI api;
	OrdersModel orderModel;
	public Thread orderThread;
	/**
	 * Creates the order for the current goods. The result reaches the handler as ORDERS_TYPE_DATA
	 * or ORDERS_TYPE_ERROR, and both paths dismiss ordersDialog.
	 */
	public void orders(){
		
		ordersDialog=Utils.createProgressDialog(this);
		if(orderThread==null||!orderThread.isAlive()){
			orderThread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					// mModel.id is read on this thread. The buy buttons only reach here after
					// onClick's guard has confirmed mModel is set.
					orderModel=mCore.orders(Constant.UID, Constant.TOKEN, mModel.id);
					if(orderModel!=null){
						if(orderModel.mError!=0){
							mUiHandler.sendEmptyMessage(ORDERS_TYPE_ERROR);
						}else{
							mUiHandler.sendEmptyMessage(ORDERS_TYPE_DATA);
						}
					}else{
						mUiHandler.sendEmptyMessage(ORDERS_TYPE_ERROR);
					}
				}
			});
			orderThread.start();
		}
	}
	
	
	
	
	
	/**
	 * Loads the recommended deals without using any deal id. Its result goes to GOODS_TYPE_DATA or
	 * GOODS_TYPE_ERROR without a dialog.
	 */
	public void recommendGoods(){
		
		if(goodsThread==null||!goodsThread.isAlive()){
			goodsThread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					goodsModel=mCore.getrecommendgoods(Constant.UID, Constant.TOKEN);
					if(goodsModel!=null){
						if(goodsModel.mError!=0){
							mUiHandler.sendEmptyMessage(GOODS_TYPE_ERROR);
						}else{
							mUiHandler.sendEmptyMessage(GOODS_TYPE_DATA);
						}
					}else{
						mUiHandler.sendEmptyMessage(GOODS_TYPE_ERROR);
					}
				}
			});
			goodsThread.start();
		}
	}
	
	
	
	
	
	
	private int shareType=QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private QQShare mQQShare=null;
	/**
	 * Sends a webpage link for this deal to WeChat. The thumbnail is taken from whatever drawable
	 * the detail image currently shows. toTimeline picks the timeline scene, and false picks a
	 * chat session.
	 */
	public void sendByWX(boolean toTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.shop.example/poweron/index.php?s=/Api/Web/goods/id/"+ mModel.id;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mModel.name;
		msg.description = mModel.sub_name;
		Bitmap thumb = Utils.drawableToBitmap(mTuangouDetailsImg.getDrawable());
		msg.thumbData = Utils.bmpToByteArray(thumb, false);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = toTimeline == true ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// The transaction tag is the type followed by the current milliseconds, for example
		// "webpage" plus the millisecond count. A null type gives just the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	private void doShareToQQ(final Bundle params) {
		// The share call runs on a new thread. The listener shows a toast on error and on
		// completion. On cancel it shows a toast unless the share type is image.
		final Activity activity=this;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {
					
					@Override
					public void onError(UiError e) {
						Toast.makeText(TuangouDetailsActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onComplete(Object arg0) {
						Toast.makeText(TuangouDetailsActivity.this, "已完成", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCancel() {
						if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
							Toast.makeText(TuangouDetailsActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	
}

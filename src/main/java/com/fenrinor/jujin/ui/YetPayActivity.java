/*
 * Shows the user's paid orders in a pull-to-refresh list, fetching them from the server one page
 * at a time on background threads. Each worker posts a result code to mUiHandler, which updates
 * the shared list, paging counters and footer text on the main thread. Orders cached in the local
 * database show first. onResume, pull-to-refresh and a successful share all reset paging and
 * reload page 1, and a tap on the footer fetches the next page. Orders can also be deleted or
 * shared through WeChat or QQ, and a share the SDK accepts is reported to the server before the
 * list reloads.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.DindDanAdapter;
import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.DeleteOrderModel;
import com.fenrinor.jujin.model.DingdanModel;
import com.fenrinor.jujin.model.YetPayModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase.OnRefreshListener;
import com.fenrinor.jujin.view.PullToRefreshListView;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") 
public class YetPayActivity extends Activity{
	/**
	 * Holds the most recently created instance and is set after initView; cleared when that
	 * instance is destroyed.
	 */
	public static YetPayActivity mContext;
	private ImageButton mBackBtn;
	/**
	 * Result codes handled by mUiHandler: 0 and 1 end a page fetch, 2 and 3 end a delete, 4 and 5
	 * end a share report.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	/**
	 * startIndex counts the rows received since the last reset and is compared with
	 * mModel.totalCount to decide whether another page exists. currentPage is the 1-based page
	 * sent to the server and advances only after a successful page.
	 */
	private int startIndex = 0;
	private int currentPage = 1;
	private Core mCore;
	/**
	 * Rows accumulated from the network pages. The adapter is pointed at this list after the first
	 * page or error arrives.
	 */
	private List<DingdanModel> list;
	private DindDanAdapter adapter;
	private PullToRefreshListView pullListView;
	private ListView mListView;
	/**
	 * Last page response. It is written by the fetch thread and read by the handler and the footer
	 * click, and stays null until a fetch returns.
	 */
	private YetPayModel mModel;
	private TextView foot;
	/**
	 * getYetPayList starts no new fetch while this thread is alive, so at most one page request
	 * runs at a time.
	 */
	public Thread yetPayThread;
	private DBService mDbservice;
	private Dialog loadDialog;
	public final int DELETE_ORDER_TYPE_DATA = 2;
	public final int DELETE_ORDER_TYPE_ERROR = 3;
	public final int SHARE_ORDER_TYPE_DATA = 4;
	public final int SHARE_ORDER_TYPE_ERROR = 5;
	private Dialog deleteDialog;
	private Dialog shareDialog;
	private IWXAPI api;
	private Thread shareThread;
	private Thread deleteOrderThread;
	public QQAuth mQQAuth;
	private Dialog sharetipDialog;
	/**
	 * QQ share kind put into the share bundle; onCancel shows its toast for every kind except
	 * image shares.
	 */
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private QQShare mQQShare = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yetpay);
		initView();
		mContext = this;
		mBackBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// The adapter starts on the still-empty in-memory list, and the cached rows replace it a
		// few lines below.
		adapter = new DindDanAdapter(this,list,true);
		mListView.setAdapter(adapter);
		// Offline, only a toast appears. When logged out, no fetch will ever run, so the footer
		// reads "no more" at once.
		if(Utils.checkNetwork(this)){
			if(Constant.islogin){
				// onResume loads the first page; a fetch here too could end before onResume and
				// add that page twice.
			}else{
				foot.setText("没有更多了哦");
			}
		}else{
			Toast.makeText(this, "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
		}
		
		pullListView.setOnRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Paging is reset before the fetch so the first page is not appended after stale
				// rows. A pull while a fetch still runs is dropped whole, so that fetch's page
				// lands on its own list.
				if(yetPayThread != null && yetPayThread.isAlive())
					return;
				startIndex = 0;
				list.clear();
				currentPage = 1;
				if(Utils.checkNetwork(YetPayActivity.this))
					getYetPayList();
				else
					Toast.makeText(YetPayActivity.this, "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
			}
		
		});
		// Cached orders are shown at once. The first network page replaces them, because setData
		// is then given the in-memory list.
		List<DingdanModel> yetlist = mDbservice.getYetPayData();
		adapter.setData(yetlist);
		adapter.notifyDataSetChanged();
	}
	@SuppressLint("HandlerLeak") private Handler mUiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message stops the pull-to-refresh animation, including delete and share
			// outcomes.
			pullListView.onRefreshComplete();
			switch(msg.what){
			case MESSAGE_TYPE_DATA:
				// Appends the page and advances both counters. Example: totalCount 25 with pages
				// of 10 gives startIndex 10, 20, then 25, and the third page sets the footer to
				// "no more".
				list.addAll(mModel.list);
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				currentPage++;
				startIndex += mModel.list.size();
				if(startIndex < mModel.totalCount){
					foot.setText("点击加载更多");
				}else{
					foot.setText("没有更多了哦");
				}
				loadDialog.dismiss();
                break;
			// Rows already shown are kept. If the response carried an error code, it is shown as a
			// toast. If the response was null, mModel is null, so the footer reads "no more" and
			// only a pull or resume fetches again.
			case MESSAGE_TYPE_ERROR:
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				if(mModel != null){
					Toast.makeText(YetPayActivity.this, Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT).show();
				}
				if(mModel != null && startIndex < mModel.totalCount){
					foot.setText("点击加载更多");
				}else{
					foot.setText("没有更多了哦");
				}
				loadDialog.dismiss();
				break;
			case DELETE_ORDER_TYPE_DATA:
				// Rows are matched on the id that deleteorders copied from orderid, because the
				// server reply does not supply it.
				DeleteOrderModel deletemodel = (DeleteOrderModel)msg.obj;
				for(int i=0; i<list.size(); i++){
					if(deletemodel.id == list.get(i).id){
						list.remove(i);
					}
				}
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				deleteDialog.dismiss();
				break;
			case DELETE_ORDER_TYPE_ERROR:
				Toast.makeText(YetPayActivity.this, "删除订单失败", Toast.LENGTH_SHORT).show();	
				deleteDialog.dismiss();
				break;
			// After the server accepts a share, the list reloads from page 1 so the order's
			// updated state appears.
			case SHARE_ORDER_TYPE_DATA:
				startIndex = 0;
				list.clear();
				currentPage = 1;
				getYetPayList();
				break;
			// Shows the toast, then falls through to default, which only breaks.
			case SHARE_ORDER_TYPE_ERROR:
				Toast.makeText(YetPayActivity.this, "获取积分失败，请重新分享赚积分。",  Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground restarts paging from page 1, behind the same network
		// and login checks as onCreate.
		if(Utils.checkNetwork(this) && Constant.islogin){
			startIndex = 0;
			list.clear();
			currentPage = 1;
			getYetPayList();
		}
		// Page-start statistics event, paired with onPageEnd in onPause under the same page name.
		StatService.onPageStart(YetPayActivity.this, "已支付订单");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only when it still holds this instance, so a newer instance's
		// reference survives an older one's destruction.
		if(mContext == this)
			mContext = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(YetPayActivity.this, "已支付订单");
	}
	/**
	 * Deletes one order on the server in the background. A new progress dialog is made unless one
	 * is already showing. A call made while an earlier delete is still running starts no thread.
	 */
	public void deleteorders(final int orderid){
		if(deleteDialog == null || !deleteDialog.isShowing())
			deleteDialog = Utils.createProgressDialog(this);
		if(deleteOrderThread == null || !deleteOrderThread.isAlive()){
			deleteOrderThread = new Thread(new Runnable(){

				@Override
				public void run() {
					DeleteOrderModel deletemodel = mCore.deleteyetOrders(Constant.UID, Constant.TOKEN, orderid);
					if(deletemodel != null){
						// A null reply and a non-zero mError both end as DELETE_ORDER_TYPE_ERROR,
						// and the handler then only shows a toast and closes the dialog.
						if(deletemodel.mError != 0){
							mUiHandler.sendEmptyMessage(DELETE_ORDER_TYPE_ERROR);
						}else{
							deletemodel.id = orderid;
							Message mes = new Message();
							mes.what = DELETE_ORDER_TYPE_DATA;
							mes.obj = deletemodel;
							mUiHandler.sendMessage(mes);
						}
					}else{
						mUiHandler.sendEmptyMessage(DELETE_ORDER_TYPE_ERROR);
					}
				}
				
			});
			deleteOrderThread.start();
		}
	}
	private void initView(){
		// Sets up the QQ and WeChat SDK clients that the share paths use later.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mQQShare = new QQShare(this, mQQAuth.getQQToken());
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		mDbservice = DBService.getInstence(this);
		mCore = Core.getInstance();
		list = new ArrayList<DingdanModel>();
		pullListView = (PullToRefreshListView)findViewById(R.id.yetpay_listview);
		mListView = pullListView.getRefreshableView();
		mBackBtn = (ImageButton)	   findViewById(R.id.yetpay_back_img);
		// The footer text doubles as the load-more button, and the handler rewrites it after every
		// fetch.
		View footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot = (TextView)footer.findViewById(R.id.load_more);
		mListView.addFooterView(footer);
		foot.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					// load the next page only while more orders remain
					if(mModel != null && startIndex < mModel.totalCount){
						getYetPayList();
						// Shows "loading" until the handler replaces it with the outcome of the
						// page.
						foot.setText("加载中...");
					}
			}
			
		});
	}
	/**
	 * Fetches the page numbered currentPage. Callers that restart paging must reset startIndex,
	 * list and currentPage first, as onResume and onRefresh do.
	 */
	public void getYetPayList(){
		if(loadDialog == null || !loadDialog.isShowing())
			loadDialog = Utils.createProgressDialog(this);
		if(yetPayThread == null || !yetPayThread.isAlive()){
			yetPayThread = new Thread(new Runnable(){
				@Override
				public void run() {
					// Assigned on the worker thread. The handler reads it only after the message
					// below is posted.
					mModel = mCore.getYetPayList(Constant.UID, Constant.TOKEN,currentPage);
					if(mModel != null){
                        if(mModel.mError != 0){
                        	mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
                        }else{
                        	// The page is saved to the local database before the handler is told,
                        	// so the cache read in onCreate holds fetched orders.
                        	mDbservice.saveYetPay(mModel.list);
                        	mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
                        }
					}else{
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}
				}
			});
			yetPayThread.start();
		}
	}
	/**
	 * Asks whether to share the order, showing the text built from its rank price and type.
	 * Nothing is built while the prompt is already showing. The share button opens the target
	 * picker and then closes the prompt.
	 */
	public void createDialog(final DingdanModel model,final ImageView img){
		if(sharetipDialog == null || !sharetipDialog.isShowing()){
			View view = LayoutInflater.from(this).inflate(R.layout.share_tip_dialog, null);
			TextView mtitleTv = (TextView)view.findViewById(R.id.share_tip_dialog_title);
			TextView mContentTv = (TextView)view.findViewById(R.id.share_tip_dialog_content);
			Button mShareBtn = (Button)view.findViewById(R.id.share_tip_dialog_share_btn);
			Button mCancelBtn = (Button)view.findViewById(R.id.share_tip_dialog_cancel_btn);
			mContentTv.setText(Utils.getShareMessage(model.rank_price, model.rank_type));
			mtitleTv.setText("订单信息");
			mShareBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					createShareDialog(model,img);
					sharetipDialog.dismiss();
				}
				
			});
			mCancelBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					sharetipDialog.dismiss();
				}
				
			});
			sharetipDialog = new Dialog(this, R.style.CustomDialog);
			sharetipDialog.setContentView(view);
			sharetipDialog.setCanceledOnTouchOutside(false);
			Window window = sharetipDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.mystyle);
			sharetipDialog.show();
		    // The width is set after show() so the dialog spans the full display width.
		    WindowManager m = getWindowManager();
		    Display d = m.getDefaultDisplay(); 
		    WindowManager.LayoutParams params = window.getAttributes(); 
		    params.width = d.getWidth();
		    window.setAttributes(params);
		}
	}
	/**
	 * Bottom sheet offering WeChat chat, WeChat Moments and QQ. Each choice logs a statistics
	 * event, starts that share and closes the sheet.
	 */
	private void createShareDialog(final DingdanModel model,final ImageView img){
		View view = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
		LinearLayout wechatLayout = (LinearLayout)view.findViewById(R.id.share_wechat_layout);
		LinearLayout friendsLayout = (LinearLayout)view.findViewById(R.id.share_friend_layout);
		LinearLayout qqLayout = (LinearLayout)view.findViewById(R.id.share_qq_layout);
		Button cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
		wechatLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				StatService.onEvent(YetPayActivity.this, "WeChatShare", "wechatshare");
				sendByWX(false,model,img);
				shareDialog.dismiss();
			}
		});
		friendsLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				StatService.onEvent(YetPayActivity.this, "weChatFriendsShare", "wechatfriend");
				sendByWX(true,model,img);
				shareDialog.dismiss();
			}
		});
		qqLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				StatService.onEvent(YetPayActivity.this, "qqshare", "qqshare");
				// Title and summary carry the same share text, and the target link is built from
				// the order's goodsId.
				Bundle params = new Bundle();
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
				params.putString(QQShare.SHARE_TO_QQ_TITLE, Utils.getShareMessage(model.rank_price, model.rank_type));
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  Utils.getShareMessage(model.rank_price, model.rank_type));
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,  "http://www.store.example/poweron/index.php?s=/Api/Web/goods/id/"+model.goodsId);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, model.imgUrl);
				doShareToQQ(params,model);
				shareDialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener(){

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
	    Display d = m.getDefaultDisplay(); 
	    WindowManager.LayoutParams params = window.getAttributes(); 
	    params.width = d.getWidth();
	    window.setAttributes(params); 
	}
	/**
	 * Shares the goods page to WeChat: true posts to Moments (timeline), false to a chat session.
	 * The thumbnail is taken from the drawable currently shown in img.
	 */
	public void sendByWX(boolean isFriends,final DingdanModel model,final ImageView img)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.store.example/poweron/index.php?s=/Api/Web/goods/id/"+model.goodsId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = Utils.getShareMessage(model.rank_price, model.rank_type);
		msg.description = Utils.getShareMessage(model.rank_price, model.rank_type);
		Bitmap thumb = Utils.drawableToBitmap(img.getDrawable());
        msg.thumbData = Utils.bmpToByteArray(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq returns true once the request is handed to WeChat, and only then is the share
        // reported through setShare.
        if(api.sendReq(req)){
        	setShare(model.id);
        }
        }
	/**
	 * Builds a transaction tag from the type followed by the current time in milliseconds, such as
	 * "webpage" plus those digits. A null type gives the digits alone.
	 */
	private String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Calls the QQ SDK from a new thread. Only onComplete reports the share to the server, while
	 * cancel and error just show a toast.
	 */
	private void doShareToQQ(final Bundle params,final DingdanModel model) 
	{
		final YetPayActivity shareActivity = this;
		new Thread(new Runnable(){
			@Override
			public void run() {
				mQQShare.shareToQQ(shareActivity , params, new IUiListener() {

					@Override
					public void onCancel() {
						if(shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
							Toast.makeText(YetPayActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onComplete(Object response) {
						Toast.makeText(YetPayActivity.this, "已完成", Toast.LENGTH_SHORT).show();
						setShare(model.id);
					}
					@Override
					public void onError(UiError e) {
						Toast.makeText(YetPayActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
				}
				}).start();
	}
	/**
	 * Reports a share of the order to the server in the background. A call made while an earlier
	 * report is still running starts no thread. Success posts SHARE_ORDER_TYPE_DATA, which reloads
	 * the list, and a null reply or non-zero mError posts the error code.
	 */
	public void setShare(final int orderid){
		if(shareThread == null || !shareThread.isAlive()){
			shareThread = new Thread(new Runnable(){
				@Override
				public void run() {
					DeleteOrderModel sharemodel = mCore.shareOrders(Constant.UID,Constant.TOKEN, orderid);
					if(sharemodel != null){
						if(sharemodel.mError != 0){
							mUiHandler.sendEmptyMessage(SHARE_ORDER_TYPE_ERROR);
						}else{
							sharemodel.id = orderid;
							Message mes = new Message();
							mes.what = SHARE_ORDER_TYPE_DATA;
							mes.obj =sharemodel;
							mUiHandler.sendMessage(mes);//交给主页面更新
						}
					}else{
						mUiHandler.sendEmptyMessage(SHARE_ORDER_TYPE_ERROR);
 					}
				}
			});
			shareThread.start();
		}
		
		} 
}

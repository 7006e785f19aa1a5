/*
 * Shows the user's unpaid orders page by page, with pull-to-refresh, a load-more footer and order
 * deletion. getWaitPayList fetches page currentPage on a worker thread. mUiHandler then appends
 * the rows, advances currentPage and startIndex, and sets the footer text by comparing startIndex
 * with totalCount. deleteOrders runs on its own worker and reports through the same handler, which
 * removes the matching rows. The static mContext lets other code reach the current instance.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.DindDanAdapter;
import com.fenrinor.jujin.model.DeleteOrderModel;
import com.fenrinor.jujin.model.DingdanModel;
import com.fenrinor.jujin.model.WaitPayModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") 
public class WaitPayActivity extends Activity {
	
	private ImageButton mBackImg;
	private  PullToRefreshListView mPullListVew;
	private ListView mListView;
	private Dialog loadDialog;
	private List<DingdanModel> list;
	/**
	 * Set in onCreate, so it holds the most recently created instance; cleared when that instance
	 * is destroyed.
	 */
	public static WaitPayActivity mContext;
	
	private DindDanAdapter adapter;
	private WaitPayModel mModel;
	
	private Core mCore;
	public Thread waitPayThread;
	
	public final int MESSAGE_TYPE_DATA=0;
	public final int MESSAGE_TYPE_ERROR=1;
	
	 private TextView foot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitpay);
		initViews();
		mContext=this;
		mCore=Core.getInstance();
		mBackImg.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter=new DindDanAdapter(WaitPayActivity.this,list,false);
		mListView.setAdapter(adapter);
		
		// When offline no fetch runs, and when logged out the footer only says there is nothing
		// more.
		if(Utils.checkNetwork(this)){
			if(Constant.islogin){
				getWaitPayList();
			}else{
				foot.setText("没有更多了哦");
			}
		}else{
			Toast.makeText(WaitPayActivity.this, "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
		}
		
		
		mPullListVew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A pull goes back to page 1 and drops the loaded rows. The next result then
				// rebuilds the list instead of appending to stale rows. A pull while a fetch
				// still runs is dropped whole, so that fetch's page lands on its own list.
				if(waitPayThread!=null&&waitPayThread.isAlive())
					return;
				startIndex=0;	
				list.clear();
				currentPage=1;
				getWaitPayList();
				
			}
			
			
			
			
		});
		
	}

	/**
	 * startIndex counts the rows loaded so far and currentPage is the next page to request; the
	 * two move together only on a successful page.
	 */
	private int startIndex=0;
	private int currentPage=1;
	@SuppressLint("InflateParams") 
	private void initViews() {
		list=new ArrayList<DingdanModel>();
		mBackImg=(ImageButton)findViewById(R.id.waitpay_back_img);
		mPullListVew=(PullToRefreshListView)findViewById(R.id.waitpay_listview);
	    mListView = mPullListVew.getRefreshableView();
	    View footer=getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot=(TextView)footer.findViewById(R.id.load_more);
		
		mListView.addFooterView(footer); 
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mModel stays null until the first response, so the footer does nothing before
				// then; after that it requests another page only while the loaded rows fall short
				// of totalCount.
				if(mModel!=null){
					if(startIndex<mModel.totalCount){
						getWaitPayList();
						foot.setText("加载中...");
					}
				}

			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported to the statistics service under the same page name, so
		// each resume is paired with a pause.
		StatService.onPageStart(this,"未支付订单");
		Log.i("debug", "---onresume----");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"未支付订单");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static is cleared only while it still points to this instance, so a newer instance
		// that set it in its own onCreate keeps it.
		if(mContext==this)
			mContext=null;
	}
	
	
	public void getWaitPayList(){
		// A new progress dialog is made only when none is showing, so tapping the footer while a
		// load runs does not stack dialogs.
		if(loadDialog==null||(!loadDialog.isShowing()))
		 loadDialog=Utils.createProgressDialog(this);
		 if(waitPayThread==null||(!waitPayThread.isAlive())){
		 waitPayThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// currentPage is read when the worker runs; the handler advances it only after a
				// successful page.
				mModel=mCore.getWaitPayList(Constant.UID, Constant.TOKEN, currentPage);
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
		 waitPayThread.start();
		 }
	}
	@SuppressLint("HandlerLeak") 
	private Handler mUiHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// This runs for every message code, including the delete results, so the pull
			// indicator stops whichever request finished.
			mPullListVew.onRefreshComplete();
			switch (msg.what) { 
			case MESSAGE_TYPE_DATA:
				// Example: with totalCount 25 and 10 rows per page, the first page leaves
				// startIndex 10 and currentPage 2 with "load more" shown. The third page brings
				// startIndex to 25, which switches the footer to "nothing more".
				list.addAll(mModel.list);
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				currentPage=currentPage+1;
				startIndex=startIndex+mModel.list.size();
				if(startIndex<mModel.totalCount){
					foot.setText("点击加载更多");
				}else{
					foot.setText("没有更多了哦");
				}
				
				loadDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				// An error leaves paging unchanged, and the footer text is based on the rows
				// already loaded. mModel is null when the fetch got no response.
				if(mModel!=null&&startIndex<mModel.totalCount){
					foot.setText("点击加载更多");
				}else{
					foot.setText("没有更多了哦");
				}
				Toast.makeText(WaitPayActivity.this, Utils.getErrorMessage(mModel==null?-1:mModel.mError), Toast.LENGTH_SHORT).show();
				loadDialog.dismiss();
				break;	
			case DELETE_ORDER_TYPE_DATA:
				// The worker copied orderid into the model's id, so this case knows which rows to
				// drop.
				DeleteOrderModel deleteOrder=(DeleteOrderModel)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					if(deleteOrder.id==list.get(i).id){
						list.remove(i);
					}
				}
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				deleteDialog.dismiss();
				break;
			case DELETE_ORDER_TYPE_ERROR:
				Toast.makeText(WaitPayActivity.this, "删除订单失败", Toast.LENGTH_SHORT).show();
				deleteDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private Dialog deleteDialog;
	public final int DELETE_ORDER_TYPE_DATA=2;
	public final int DELETE_ORDER_TYPE_ERROR=3;
	private Thread deleteOrderThread;
	/**
	 * Deletes one order on a worker thread; on success the handler removes the matching rows, and
	 * an error code or null response only shows a failure toast.
	 */
	public void deleteOrders(final int orderid){
		
		deleteDialog=Utils.createProgressDialog(this);
		if(deleteOrderThread==null||(!deleteOrderThread.isAlive())){
		deleteOrderThread=new Thread(new Runnable() {
			@Override
			public void run() {
				DeleteOrderModel model=mCore.deleteOrder(Constant.UID, Constant.TOKEN, orderid);
				if(model!=null){
					if(model.mError!=0){
						mUiHandler.sendEmptyMessage(DELETE_ORDER_TYPE_ERROR);
					}else{
						
						model.id=orderid;
						
						Message mes=new Message();
						mes.what=DELETE_ORDER_TYPE_DATA;
						mes.obj=model;
						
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
	

}

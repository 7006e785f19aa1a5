/*
 * Lets the user pick one voucher for the order whose id arrived in the "order_id" extra, then
 * redeems it. The voucher list is fetched on a worker thread, and tapping a row stores the
 * voucher's id in v_id. The Use button sends orderId and v_id on a second worker thread. Each
 * worker stores its result in a field and posts a message code, and mUiHandler reads that field on
 * the main thread to fill the list, show an error, or close the screen on success.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.VouchersAdapter;
import com.fenrinor.jujin.model.UseVoucherResultModel;
import com.fenrinor.jujin.model.VouchersInfoModel;
import com.fenrinor.jujin.model.VouchersModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") 
public class UseVouchersActivity extends Activity implements View.OnClickListener {
	
	private Core mCore;
	private int orderId;//这个是订单单号，在以前界面传过来的
	
	//*************************控件声明
	private ImageButton mBackImg;
	private Button mUseBtn;
	private ListView listview;
	
	//************************线程声明
	private Thread voucherThread;
	private Thread useVoucherThread;
	
	private Dialog loagdialog;
	private Dialog vouchersDialog;
	
	private List<VouchersModel> list;
	private VouchersInfoModel mModel;
	private UseVoucherResultModel resultModel;
	private VouchersAdapter adapter;
	
	@SuppressLint("HandlerLeak")
	@Override
	/*** 用户优惠券界面的初始化*/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usevouchers);
		Intent orderIntent=getIntent();
		// A missing order_id extra yields 0, and that value is sent unchanged with the use-voucher
		// request.
		orderId=orderIntent.getIntExtra("order_id", 0);
		initViews();
		setlistener();
		// The fetch can start before the adapter exists because mUiHandler runs on the main
		// thread, so it cannot handle the result until onCreate has returned and the adapter is
		// set.
		getUserVoucherList();
		adapter=new VouchersAdapter(UseVouchersActivity.this, list, true);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, // The AdapterView where the click happened 
					View view, // The view within the AdapterView that was clicked 
					int position, // The position of the view in the adapter 
					long arg3 // The row id of the item that was clicked 
					) {
				// The row's model is read from the tag the adapter stored on the row view under
				// the item layout id, and the clicked position is handed to the adapter before the
				// redraw.
				VouchersModel model=(VouchersModel)view.getTag(R.layout.vorchers_item);
				adapter.setData(list, position);
				adapter.notifyDataSetChanged();
				// An expired voucher, or one whose is_used is "1", resets v_id to 0, which onClick
				// treats as nothing chosen; only an unused, current voucher stores its vid.
				if(model.isOverdue){//如果过期
					v_id=0;
				}else{
					if(model.is_used.equals("1")){//已经使用了
						v_id=0;
					}else{
						v_id=model.vid;
					}
				}
				
			}
			
		});
		
		
		
	}
	//监听事件初始化
	private void  setlistener(){
		
		mBackImg.setOnClickListener(this);
		mUseBtn.setOnClickListener(this);
		
	}
	//控件初始化
	private void initViews(){
		mCore=Core.getInstance();
		 list=new ArrayList<VouchersModel>();
		mBackImg=(ImageButton)findViewById(R.id.usevouchers_back_img);
		mUseBtn=(Button)findViewById(R.id.usevouchers_user_btn);
		listview=(ListView)findViewById(R.id.usevouchers_listview);
	}
	//监听器
	@Override
	public void onClick(View v) {
		if(v==mBackImg){
			finish();
		}else if(v==mUseBtn){
			if(v_id==0){
				Toast.makeText(UseVouchersActivity.this, "请选择未过期或者未选择的代金券 ！", Toast.LENGTH_SHORT).show();
			}else{
				getuseVoucherResult();
				// A disabled button ignores taps, so no second request is sent until one of the
				// result messages re-enables it.
				mUseBtn.setEnabled(false);
			}
		}
		
		
	}
	/**
	 * 工作线程
	 ***/
	public void getUserVoucherList(){
		loagdialog=Utils.createProgressDialog(this);
		// A new worker starts only when there is none yet or the previous one has finished.
		if(voucherThread==null||(!voucherThread.isAlive())){
			
		voucherThread=new Thread(new Runnable() {

			@Override
			public void run() {
				mModel=mCore.getVouchersList(Constant.UID, Constant.TOKEN);
				if(mModel!=null){
					if(mModel.mError!=0){
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}else{
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
					}
				}
				else{
					mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
				}
			}
		});
		voucherThread.start();
		}
	}
	/**
	 * Codes 0 and 1 report the voucher-list fetch, and codes 2 and 3 report the use-voucher
	 * request; all four go through mUiHandler.
	 */
	public final int MESSAGE_TYPE_DATA=0;
	public final int MESSAGE_TYPE_ERROR=1;
	public final int RESULT_TYPE_DATA=2;
	public final int RESULT_TYPE_ERROR=3;
	/**
	 * Runs on the main thread: the workers only write mModel or resultModel and post a code, and
	 * the handler reads those fields back here.
	 */
	private Handler mUiHandler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				list.addAll(mModel.list);
				// -1 is passed here rather than a row position.
				adapter.setData(list, -1);
				adapter.notifyDataSetChanged();
				loagdialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				if (mModel!=null) {
					 Toast.makeText(UseVouchersActivity.this,Utils.getErrorMessage(mModel.mError),Toast.LENGTH_SHORT).show();
				}else{
					 Toast.makeText(UseVouchersActivity.this,"网络错误！",Toast.LENGTH_SHORT).show();
				}
				loagdialog.dismiss();
				break;
			case RESULT_TYPE_DATA:
				mUseBtn.setEnabled(true);
				vouchersDialog.dismiss();
				// A successful redemption closes this screen.
				finish();
				break;
			case RESULT_TYPE_ERROR:
				mUseBtn.setEnabled(true);
				vouchersDialog.dismiss();
				if (resultModel!=null) {
					 Toast.makeText(UseVouchersActivity.this,Utils.getErrorMessage(resultModel.mError),Toast.LENGTH_SHORT).show();
				}else{
					 Toast.makeText(UseVouchersActivity.this,"网络错误！",Toast.LENGTH_SHORT).show();
				}
				break;	
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	//*************每次只能选取一个代金券
	private int v_id=0;
	
/**********使用优惠券的接口**********************/
	public void getuseVoucherResult(){
		vouchersDialog=Utils.createProgressDialog(this);
		if(useVoucherThread==null||(!useVoucherThread.isAlive())){
			
		useVoucherThread=new Thread(new Runnable() {

			@Override
			public void run() {
				// orderId and v_id are read on the worker thread at the moment it runs.
				resultModel=mCore.useVoucherResult(Constant.UID, Constant.TOKEN, orderId, v_id);
				if(resultModel!=null){
					if(resultModel.mError!=0){
						mUiHandler.sendEmptyMessage(RESULT_TYPE_ERROR);
					}else{
						mUiHandler.sendEmptyMessage(RESULT_TYPE_DATA);
					}
				}
				else{
					mUiHandler.sendEmptyMessage(RESULT_TYPE_ERROR);
				}
			}
		});
		useVoucherThread.start();
		}
	}
	
	
	
	

}

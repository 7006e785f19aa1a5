/*
 * Lists the user's vouchers as read-only rows and links to the voucher help page. onCreate starts
 * a worker thread that fetches the list through Core. The worker posts a success or error code to
 * mUiHandler, which fills the shared list or shows an error toast and then dismisses the progress
 * dialog. Both the help text and the list footer open WebActivity with label 3.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.VouchersAdapter;
import com.fenrinor.jujin.model.VouchersInfoModel;
import com.fenrinor.jujin.model.VouchersModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券列表界面
 * **/
@SuppressLint("HandlerLeak") 
public class VouchersActivity extends Activity implements View.OnClickListener {
	
	private ImageButton mBackBtn;
	private LinearLayout mNoVouchersLayout;
	private TextView mNoToUserVouchersTv;
	private ListView mListView;
	private List<VouchersModel> list;
	private VouchersInfoModel mModel;
	
	private Thread voucherThread;
	private Dialog loagdialog;
	
	private Core mCore;
	private VouchersAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCore=Core.getInstance();
		setContentView(R.layout.activity_vouchers);
		initViews();
		setOnlistener();
	    getUserVoucherList();
	    // The empty-state layout is hidden up front, and nothing in this class shows it again.
	    mNoVouchersLayout.setVisibility(View.GONE);
	    footerView=LayoutInflater.from(this).inflate(R.layout.listview_footerview, null);
	    footerView.setOnClickListener(this);
	    // The footer is added before setAdapter, which older ListView versions require.
	    mListView.addFooterView(footerView);
	    // The third argument is false here, while the voucher-selecting screen passes true.
	    adapter=new VouchersAdapter(VouchersActivity.this,list,false);
	    mListView.setAdapter(adapter);
	}
	private void setOnlistener() {
		mBackBtn.setOnClickListener(this);
		mNoToUserVouchersTv.setOnClickListener(this);
	}
	private void initViews() {
		list=new ArrayList<VouchersModel>();
		mBackBtn=(ImageButton)findViewById(R.id.vouchers_back_img);
		mNoVouchersLayout=(LinearLayout)findViewById(R.id.vouchers_no_layout);
		mNoToUserVouchersTv=(TextView)findViewById(R.id.no_how_user_vouchers);
		mListView=(ListView)findViewById(R.id.vouchers_listview);
		
		
	}
	private View footerView;
	@Override
	public void onClick(View v) {
		if(v==mBackBtn){
			finish();
		}else if(v==mNoToUserVouchersTv||v==footerView){//点击如何使用代金券
			Intent intent=new Intent(VouchersActivity.this,WebActivity.class);
			intent.putExtra("label", 3);
			startActivity(intent);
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
				// A null result posts an error too, so the dialog always closes.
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
		voucherThread.start();
		}
	}
	public final int MESSAGE_TYPE_DATA=0;
	public final int MESSAGE_TYPE_ERROR=1;
	private Handler mUiHandler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				list.addAll(mModel.list);
				// Position 0 is passed here, where the selecting screen passes -1 after loading.
				adapter.setData(list, 0);
				adapter.notifyDataSetChanged();
				loagdialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				 // mModel is null when the fetch got no response.
				 Toast.makeText(VouchersActivity.this,Utils.getErrorMessage(mModel==null?-1:mModel.mError),Toast.LENGTH_SHORT).show();
				 loagdialog.dismiss();
				break;
			
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

}

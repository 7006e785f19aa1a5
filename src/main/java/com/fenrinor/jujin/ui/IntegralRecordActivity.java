/*
 * Loads one page of points-collection records on a worker thread and shows them in a list under a
 * fixed header. getRecord opens a progress dialog, and the thread stores the result of
 * Core.getRecordList in mModel. It then posts a message to mUiHandler, which builds the adapter
 * from mModel and dismisses the dialog. The dialog and mModel are shared between the two threads,
 * so both must be set before the message is sent.
 */
package com.fenrinor.jujin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.IntegralAdapter;
import com.fenrinor.jujin.model.IntegralResultModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;

public class IntegralRecordActivity extends Activity {
	private ListView listview;
	private ImageView mBackImg;
	public Thread mThread;
	public Core mCore;
	public IntegralResultModel mModel;//积分领取记录
	public   final int MESSAGE_TYPE_DATA=0;
	public   final int MESSAGE_TYPE_ERROR=1;
	public int page=1;
	public Dialog loadDialog;

	/**
	 * Created without a looper argument while the activity is constructed, so it runs on the main
	 * thread. Both branches dismiss the dialog; on error the list keeps only its header.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				IntegralAdapter adapter=new IntegralAdapter(IntegralRecordActivity.this, mModel.mList);
				listview.setAdapter(adapter);
				loadDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				loadDialog.dismiss();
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
		setContentView(R.layout.activity_integralrecord);
		
		initviews();
		// Called after initviews because the worker thread uses mCore, and the handler uses
		// listview once the result arrives.
		getRecord();
		
		mBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initviews() {
		mCore=Core.getInstance();
		mBackImg = (ImageView) findViewById(R.id.record_back_img);
		listview=(ListView) findViewById(R.id.record_listview);
		View headerVIew = getLayoutInflater()
				.inflate(R.layout.integral_header, null);
		// The header is added before any adapter is set, which older ListView versions require for
		// addHeaderView.
		listview.addHeaderView(headerVIew);
		
		
	}
	public void getRecord() {	
		loadDialog=Utils.createProgressDialog(IntegralRecordActivity.this);
		// Starts a fetch only when no thread exists or the previous one has finished, so
		// overlapping taps do not run two loads at once.
		if (mThread==null || mThread.isAlive()==false) {
			mThread=new Thread(new Runnable() {
				public void run() {
					// page stays at 1 in this class. A null model and a nonzero mError both lead
					// to MESSAGE_TYPE_ERROR.
					mModel=mCore.getRecordList(Constant.UID, Constant.TOKEN, page);
					if (mModel!=null) {
						if (mModel.mError!=0) {
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						}else {
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}
					}else {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}
				}
			});
			mThread.start();
		}
	}
}

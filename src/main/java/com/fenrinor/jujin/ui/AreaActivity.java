/*
 * Lets the user pick an area and keeps the choice in preferences and in Constant.AGENT_ID. Unless
 * the "flag" extra equals "tuangou", a saved area skips the list and opens StartActivity at once.
 * Otherwise a worker thread fetches the area list from Core and posts DATA or ERROR to mUiHandler,
 * which builds the adapter on the main thread. Tapping a row saves that area. Then the screen
 * either just closes, in "tuangou" mode, or opens StartActivity.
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
import android.widget.ListView;
import android.widget.Toast;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.AreaAdapter;
import com.fenrinor.jujin.model.AreaAckModel;
import com.fenrinor.jujin.model.AreaModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.Utils;

/**
 * 选择城市
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class AreaActivity extends Activity {
	private Core mCore;
	private ListView listView;
	private AreaAckModel mModel;
	private Dialog loadingDialog;
	private Thread mThread;
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		initviews();
		final String flag = this.getIntent().getStringExtra("flag");
		if (!"tuangou".equals(flag)) { // 非领取团购券，读取本地缓存城市ID
			final AreaModel model = PreferenceUtils.getAreaModel(this);
			// An aId of 0 or below counts as no saved choice and falls through to the list.
			if (model.aId > 0) { // 如果保存，则直接进入主界面
				Constant.AGENT_ID = model.aId;
				Intent intent = new Intent(this, StartActivity.class);
				startActivity(intent);
				finish();
				// Returning here keeps the fetch and the click listener from being set up on a
				// screen that is already finishing.
				return;
			}
		}
		getAreaList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's model is read from its view tag under the key R.layout.area_item, so
				// rows must carry it there.
				AreaModel model = (AreaModel) view.getTag(R.layout.area_item);
				PreferenceUtils.setAreaModel(AreaActivity.this, model); // 保存城市ID
				Constant.AGENT_ID = model.aId;
				if ("tuangou".equals(flag)) {
					finish();
				} else {
					Intent intent = new Intent(AreaActivity.this,
							StartActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void initviews() {
		mCore = Core.getInstance();
		listView = (ListView) findViewById(R.id.area_listview);
	}

	/**
	 * 获取城市列表
	 */
	public void getAreaList() {
		loadingDialog = Utils.createProgressDialog(this);
		if ((mThread == null) || !mThread.isAlive()) {
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					mModel = mCore.getAreaList();
					// A null result and a nonzero error code both send ERROR; the handler checks
					// mModel again to pick the toast text.
					if (mModel == null) {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					} else if (mModel.mError != 0) {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					} else {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
					}
				}
			});
			mThread.start();
		}
	}

	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				// A fresh adapter is built from the fetched list each time data arrives.
				AreaAdapter adapter = new AreaAdapter(AreaActivity.this,
						mModel.mList);
				listView.setAdapter(adapter);
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				if (mModel == null) {
					Toast.makeText(AreaActivity.this, "未知错误",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AreaActivity.this,
							Utils.getErrorMessage(mModel.mError),
							Toast.LENGTH_SHORT).show();
				}
				loadingDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
}

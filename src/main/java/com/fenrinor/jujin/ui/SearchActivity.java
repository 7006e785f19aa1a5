/*
 * Search screen: a worker thread fetches hot keywords through Core, and mUiHandler shows them in a
 * grid on the main thread. Tapping a keyword or submitting typed text opens SearchResultActivity
 * with the text in the "hotkey" extra. Page start and end are reported to StatService around each
 * visible period.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.SearchGridViewAdapter;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.modify.SearchHotKeyModel;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;

/**
 * 搜索页面
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends Activity {
	private Button searchBtn;
	private EditText searchEd;
	private ImageButton backBtn;
	private GridView mGridView;
	private Core mCore;
	/**
	 * Kept so getHotKey starts no second request while one is alive.
	 */
	private Thread getHotkeyThread;
	private Dialog loadingDialog;
	/**
	 * Written by the worker thread and read by the handler; null means the request returned
	 * nothing.
	 */
	private SearchHotKeyModel mModel;
	private SearchGridViewAdapter adapter;
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		// The fetch starts before the grid listener is set; only the handler sets the adapter
		// later, so the order is harmless.
		getHotKey();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The keyword is read from the tapped item view's tag rather than looked up by
				// position.
				String hotkey = (String) view.getTag();
				Intent intent = new Intent(SearchActivity.this,
						SearchResultActivity.class);
				intent.putExtra("hotkey", hotkey);
				startActivity(intent);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, which shows the toast
				// instead of searching.
				String content = searchEd.getText().toString().trim();
				if(!TextUtils.isEmpty(content)){
					Intent intent = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					intent.putExtra("hotkey", content);
					startActivity(intent);
				}else{
					Toast.makeText(SearchActivity.this, " 搜索内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getHotKey() {
		// The dialog is created before the thread check; the handler dismisses it on both
		// outcomes.
		loadingDialog = Utils.createProgressDialog(this);
		if (getHotkeyThread == null || !getHotkeyThread.isAlive()) {
			getHotkeyThread = new Thread(new Runnable() {

				@Override
				public void run() {
					mModel = mCore.getSearchHotKey(Constant.UID,Constant.TOKEN);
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
			getHotkeyThread.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"搜索");
    }

    @Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"搜索");
    }
    
	private void initViews() {
		searchBtn = (Button) findViewById(R.id.search_btn);
		mCore = Core.getInstance();
		backBtn = (ImageButton) findViewById(R.id.search_back_img);
		searchEd = (EditText) findViewById(R.id.search_ed);
		mGridView = (GridView) findViewById(R.id.search_gridview);
	}

	/**
	 * As a field initializer, this runs when the activity object is constructed, so the handler
	 * exists before getHotKey posts to it.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				// An empty list leaves the grid without an adapter, and only the loading dialog is
				// closed.
				if (mModel.hotList.size() > 0) {
					adapter = new SearchGridViewAdapter(SearchActivity.this,
							mModel.hotList);
					mGridView.setAdapter(adapter);
				}
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				// A null model gets a network-disconnected message; otherwise the server error
				// code is mapped to text.
				if (mModel == null) {
					Toast.makeText(SearchActivity.this, "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SearchActivity.this,
							Utils.getErrorMessage(mModel.mError),Toast.LENGTH_SHORT).show();
				}
				loadingDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
}

/*
 * Shows a grid of photo URLs for the item whose id arrives in the "gid" extra. onCreate builds the
 * views, starts a worker thread that asks Core for the photo list, and binds an adapter to a list
 * that starts empty. The worker posts a DATA or ERROR code to mUiHandler, which runs on the main
 * thread, fills the list, refreshes the grid and closes the loading dialog. Page start and end are
 * reported in onResume and onPause.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.AlbumAdapter;
import com.fenrinor.jujin.model.AlbumModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品相册
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class AlbumActivity extends Activity implements View.OnClickListener {
	private ImageButton mBackImg;
	private GridView mGridview;
	private Core mCore;
	public AlbumModel mModel;
	private List<String> list;
	private AlbumAdapter adapter;
	/**
	 * Codes the worker thread sends and mUiHandler switches on; both sides must use the same
	 * values.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	private Dialog loadingDialog;
	private Thread albumThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		initViews();
		// Falls back to -1 when the extra is absent, and that value is passed to Core unchanged.
		int gId = this.getIntent().getIntExtra("gid", -1);
		// The fetch starts before the adapter exists, which works because the handler's messages
		// are handled only after onCreate returns.
		getPhoto(gId);
		mBackImg.setOnClickListener(this);
		adapter = new AlbumAdapter(this, list);
		mGridview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "商品相册");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "商品相册");
	}

	private void initViews() {
		mCore = Core.getInstance();
		list = new ArrayList<String>();
		mBackImg = (ImageButton) findViewById(R.id.album_back_img);
		mGridview = (GridView) findViewById(R.id.album_gridview);
		((TextView) findViewById(R.id.title)).setText("商品相册");
	}

	public void getPhoto(final int gid) {
		loadingDialog = Utils.createProgressDialog(this);
		// A new request starts only when no earlier fetch thread is still alive.
		if ((albumThread == null) || !albumThread.isAlive()) {
			albumThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mModel = mCore.GoodsPhotoList(Constant.UID, Constant.TOKEN,
							gid, 1);
					if (mModel.mError != 0) {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					} else {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
					}
				}
			});
			albumThread.start();
		}
	}

	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				// Appends the fetched URLs to the list the adapter already holds, then passes that
				// same list back through setData.
				list.addAll(mModel.urlList);
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				Toast.makeText(AlbumActivity.this,
						Utils.getErrorMessage(mModel.mError),
						Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here closes the screen.
		finish();
	}
}

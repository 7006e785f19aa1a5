/*
 * Shows a shop's photo album in a grid. onCreate reads the shop id from the "sid" intent extra,
 * which is −1 when absent, starts a background fetch through Core, and binds an AlbumAdapter over
 * the shared list. The worker thread stores the result in mModel and posts a message to
 * mUiHandler. On the main thread, the handler then either appends the URLs to the list and
 * refreshes the grid or shows an error toast, and it dismisses the loading dialog in both cases.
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

@SuppressLint("HandlerLeak")
public class ShopAlbumActivity extends Activity implements View.OnClickListener {

	public final int MESSAGE_TYPE_DATA = 0x000;
	public final int MESSAGE_TYPE_ERROR = 0x001;
	private ImageButton mBackImg;
	private GridView mGridview;
	private List<String> list;
	public AlbumModel mModel;
	private Dialog loadingDialog;
	private Thread albumThread;
	private Core mCore;
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		initViews();
		int sid = getIntent().getIntExtra("sid", -1);
		// The fetch starts before the adapter exists. This works because the handler's messages
		// run on the main thread only after onCreate returns, by which point adapter has been
		// assigned.
		getPhoto(sid);
		mBackImg.setOnClickListener(this);
		adapter = new AlbumAdapter(this, list);
		mGridview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause, so the statistics
		// service pairs the two calls.
		StatService.onPageStart(this, "商家相册");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "商家相册");
	}

	private void initViews() {
		mCore = Core.getInstance();
		list = new ArrayList<String>();
		mBackImg = (ImageButton) findViewById(R.id.album_back_img);
		mGridview = (GridView) findViewById(R.id.album_gridview);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("商家相册");
	}

	public void getPhoto(final int sid) {
		loadingDialog = Utils.createProgressDialog(this);
		// 防止多挂人
		if (albumThread == null || !albumThread.isAlive()) {
			albumThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mModel = mCore.shopsphoto(Constant.UID, Constant.TOKEN, sid,
							1);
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

	@Override
	public void onClick(View v) {
		finish();
	}

	private Handler mUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				// URLs are appended rather than replaced, so the list object handed to the adapter
				// in onCreate stays the same one it displays.
				list.addAll(mModel.urlList);
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				Toast.makeText(ShopAlbumActivity.this,
						Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
}

/*
 * Lists flash-sale goods in a pull-to-refresh list and pages through them on a background thread.
 * getLimitGoods fetches page currentPage into mModel and posts a message to mUiHandler. The
 * handler appends the items, advances currentPage and startIndex, sets the footer and closes the
 * loading dialog. Every onResume and every pull reset paging to page one and reload. The footer
 * asks for the next page, and tapping an item opens the goods details only when a network is
 * available.
 */
package com.fenrinor.jujin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.FlashSaleAdapter;
import com.fenrinor.jujin.model.FlashSaleModel;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪购商品
 */
public class FlashSaleActivity extends Activity {

	private ImageButton mBackBtn;
	private ListView listview;
	private FlashSaleAdapter adapter;
	/**
	 * Every item loaded so far, shared with the adapter.
	 */
	public List<ShopInfoModel> mList;
	private Dialog loadingDialog;
	/**
	 * Latest response, written by the fetch thread and read by the handler and the footer click.
	 */
	public FlashSaleModel mModel;
	/**
	 * Codes posted by the fetch thread: 0 for mError 0, 1 for a non-zero mError or no response.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	private Core mCore;
	private PullToRefreshListView pullListview;
	private Thread flashSaleThread;
	/**
	 * Number of items loaded, compared with totalCount to decide the footer text.
	 */
	private int startIndex = 0;
	/**
	 * Page that the next fetch asks for, starting at 1.
	 */
	private int currentPage = 1;
	private TextView foot;
	/**
	 * Created on the main thread, so it updates the list, footer and dialog there.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			pullListview.onRefreshComplete();
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				// The size check below is on the whole list, not this page: with 10 items already
				// shown, an empty page still advances currentPage and adds 0 to startIndex.
				mList.addAll(mModel.list);
				if (mList.size() > 0) {
					currentPage++;
					startIndex += mModel.list.size();
					adapter.setData(mList);
					adapter.notifyDataSetChanged();
				}

				// The footer offers more only while the number loaded is below the server's
				// totalCount; a page brings back a footer that a failed load hid.
				foot.setVisibility(View.VISIBLE);
				if (startIndex < mModel.totalCount) {
					foot.setText("点击加载更多");
				} else {
					foot.setText("没有更多了哦");
				}
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				// With a response, the footer text follows totalCount and the error code is shown
				// as a toast; with none, the footer is hidden until a page arrives.
				if (mModel != null) {
					if (startIndex < mModel.totalCount) {
						foot.setText("点击加载更多");
					} else {
						foot.setText("没有更多了哦");

					}
					Toast.makeText(FlashSaleActivity.this,
							Utils.getErrorMessage(mModel.mError),
							Toast.LENGTH_SHORT).show();
				} else {
					foot.setVisibility(View.GONE);
				}
				loadingDialog.dismiss();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flashsale);
		/**
		 * 初始化
		 */
		initviews();
		adapter = new FlashSaleAdapter(this, mList);
		listview.setAdapter(adapter);
		/**
		 * 点击监听
		 */
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				if (Utils.checkNetwork(FlashSaleActivity.this)) {
					// The goods id comes from the row's tag stored under the key
					// R.layout.flashsale_item.
					int id = (Integer) view.getTag(R.layout.flashsale_item);

					Intent intent = new Intent(FlashSaleActivity.this,
							TuangouDetailsActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);

				} else {
					Toast.makeText(FlashSaleActivity.this, "网络断开，请连接网络。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		/**
		 * 设置点击监听
		 */
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		pullListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Paging and the list are reset before the network check, so a pull with no
				// network still empties them.
				startIndex = 0;
				mList.clear();
				currentPage = 1;
				if (Utils.checkNetwork(FlashSaleActivity.this)) {
					getLimitGoods();
				} else {
					Toast.makeText(FlashSaleActivity.this, "网络断开，请连接网络。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Runs after onCreate and on every return to this screen, such as coming back from the details
	 * page, so the list is reloaded from page one each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startIndex = 0;
		mList.clear();
		currentPage = 1;
		// This is the first fetch, because onCreate does not load anything itself.
		getLimitGoods();
	}

	private void initviews() {
		mList = new ArrayList<ShopInfoModel>();
		mCore = Core.getInstance();
		mBackBtn = (ImageButton) findViewById(R.id.flashsale_back_img);
		pullListview = (PullToRefreshListView) findViewById(R.id.flashcalse_listview);
		listview = pullListview.getRefreshableView();
		View view = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot = (TextView) view.findViewById(R.id.load_more);
		listview.addFooterView(view);
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only loads more once a page has arrived and while fewer items are loaded than
				// totalCount.
				if (mModel != null && startIndex < mModel.totalCount) {
					getLimitGoods();
					foot.setText("加载中...");

				}

			}
		});

	}

	public void getLimitGoods() {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = Utils.createProgressDialog(this);
		}
		// At most one fetch runs at a time, and a request made while one is alive is dropped;
		// its dialog is the running fetch's, which that fetch's message closes.
		if (flashSaleThread == null || !flashSaleThread.isAlive()) {
			flashSaleThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// currentPage is read when the thread runs, and only the handler's increment
					// moves later fetches forward.
					mModel = mCore.getLimtGoodsList(Constant.UID,
							Constant.TOKEN, currentPage);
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
			flashSaleThread.start();
		}

	}

}

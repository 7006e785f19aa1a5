/*
 * Shows the signed-in user's collected goods in a pull-to-refresh list, fetched one page at a time
 * on a background thread. getUserCollectGoodsList starts that thread, which stores the response in
 * mModel and posts a data or error message to mUiHandler. The handler runs on the main thread,
 * appends the page to mList, advances currentPage and startIndex, sets the footer text and closes
 * the loading dialog. A pull restarts from page one, and tapping the footer asks for the next
 * page.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.TuangouAdapter;
import com.fenrinor.jujin.model.MineCollectGoodsModel;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CollectActivity extends Activity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private PullToRefreshListView pullListView;
	private ListView mListView;
	private Core mCore;
	/**
	 * Latest response, written by the fetch thread and read by mUiHandler and the footer click;
	 * list holds one page and totalCount the server-side total.
	 */
	private MineCollectGoodsModel mModel;
	private TuangouAdapter tuanAdapter;
	/**
	 * Values of msg.what posted to mUiHandler: 0 when a response arrived with mError 0, 1 for a
	 * non-zero mError or no response at all.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	/**
	 * getUserCollectGoodsList starts a new thread only when this is null or finished, so at most
	 * one request is in flight.
	 */
	private Thread collectThread;
	private Dialog loadingDialog;

	private List<ShopInfoModel> mList;
	/**
	 * Number of items loaded so far, compared with totalCount: two pages of 10 with totalCount 25
	 * give 20 < 25, so the footer still offers more.
	 */
	private int startIndex;
	/**
	 * Page asked for next; it starts at 1 and grows only after a non-empty page.
	 */
	private int currentPage = 1;
	private TextView foot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCore = Core.getInstance();
		setContentView(R.layout.activity_collect);
		/**
		 * 加载更多数据
		 */
		getUserCollectGoodsList();
		/**
		 * 初始化
		 */
		initViews();
		/**
		 * 点击监听设置
		 */

		setOnclistener();

		tuanAdapter = new TuangouAdapter(this, mList);
		mListView.setAdapter(tuanAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The goods id is read from the row's tag stored under the key
				// R.layout.tuangou_item.
				int id = (Integer) view.getTag(R.layout.tuangou_item);
				Intent intent = new Intent(CollectActivity.this,
						TuangouDetailsActivity.class);
				intent.putExtra("id", id);
				// If a TuangouDetailsActivity is already in the task, the activities above it are
				// closed instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		/**
		 * 下拉刷新数据
		 */
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull while a fetch still runs is dropped whole, so that fetch's page lands on
				// the list it was asked for; otherwise page and offset go back to the first page
				// before the list is emptied and fetched again.
				if (collectThread != null && collectThread.isAlive()) {
					return;
				}
				currentPage = 1;
				startIndex = 0;
				mList.clear();
				getUserCollectGoodsList();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// 百度统计
		// 页面开始
		StatService.onPageStart(this, "收藏");
	}

	protected void onPause() {
		super.onPause();
		// 百度统计
		// 页面结束
		StatService.onPageEnd(this, "收藏");
	}

	@SuppressLint("HandlerLeak")
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message ends the pull spinner, whether the fetch worked or not.
			pullListView.onRefreshComplete();
			switch (msg.what) {
			case MESSAGE_TYPE_ERROR:
				// Here mModel is the failed response, and its totalCount decides the footer text;
				// it is null when the fetch got no response.
				if (mModel != null && startIndex < mModel.totalCount) {
					foot.setText("点击加载更多");

				} else {
					foot.setText("没有更多了哦");

				}

				break;
			case MESSAGE_TYPE_DATA:
				// An empty page leaves page, offset and list unchanged, so the next load asks for
				// the same page again.
				if (mModel.list.size() > 0) {
					currentPage++;
					startIndex += mModel.list.size();
					mList.addAll(mModel.list);
					tuanAdapter.setData(mList);
					tuanAdapter.notifyDataSetChanged();

				}

				if (startIndex < mModel.totalCount) {
					foot.setText("点击加载更多");

				} else {
					foot.setText("没有更多了哦");

				}

				break;
			default:
				break;
			}
			// The dialog is closed for both message types.
			loadingDialog.dismiss();
			super.handleMessage(msg);
		};
	};

	public void getUserCollectGoodsList() {
		// A dialog that is already showing is kept rather than stacking a second one.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = Utils.createProgressDialog(this);
		}
		// A call made while a fetch is alive starts nothing new.
		if (collectThread == null || !collectThread.isAlive()) {

			collectThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Reads currentPage when the thread runs, so the handler's increment decides
					// which page the next fetch gets.
					mModel = mCore.getCollectGoodsList(Constant.UID,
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
			collectThread.start();
		}
	}

	private void setOnclistener() {
		mBackBtn.setOnClickListener(this);
	}

	private void initViews() {
		mList = new ArrayList<ShopInfoModel>();
		mBackBtn = (ImageButton) findViewById(R.id.collect_back_img);
		pullListView = (PullToRefreshListView) findViewById(R.id.collect_listview);
		mListView = pullListView.getRefreshableView();
		/**
		 * 创建底部加载更多按钮
		 */
		View view = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot = (TextView) view.findViewById(R.id.load_more);
		// The footer is added here, before onCreate sets the adapter.
		mListView.addFooterView(view);
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only loads more once a page has arrived and while fewer items are shown than the
				// server's totalCount.
				if (mModel != null && startIndex < mModel.totalCount) {
					getUserCollectGoodsList();
					foot.setText("加载中...");
				}
			}
		});

	}

	/**
	 * Only the back button is registered with this listener, so any click closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

}

/*
 * Shows businesses matching a search keyword (from the "key" argument) page by page in a
 * pull-to-refresh list. Each search runs on a worker thread for the page in currentPage and posts
 * a result code to a UI handler. The handler appends the page, advances startIndex and
 * currentPage, and sets the footer to offer more or to say there is no more. A tap on the footer
 * loads the next page, and a pull refresh clears the list and asks for page 1 again. If page 1 is
 * asked for while a search is still running, the reload flag makes the handler drop that search's
 * result and start over.
 */
package com.fenrinor.jujin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.BusinessesAdapter;
import com.fenrinor.jujin.model.BusinessesModel;
import com.fenrinor.jujin.model.ShopListModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.BusinessesDetailsActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SearchResultBusinessesFragment extends Fragment {
	private PullToRefreshListView pullListview;
	private ListView listview;
	private TextView foot;
	private Core mCore;
	private ShopListModel mModel;
	/**
	 * The running search thread, or null once its result has reached the handler.
	 */
	private Thread SearchHotkeyThread;
	private List<BusinessesModel> mList;
	private BusinessesAdapter mAdapter;
	private Dialog loadingDialog;

	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;

	/**
	 * Number of items already shown, compared with totalCount to decide whether more pages exist.
	 */
	private int startIndex = 0;
	/**
	 * 1-based page number the next search asks for.
	 */
	private int currentPage = 1;
	// Set when page 1 is asked for while a search still runs: that search's result is dropped
	// and page 1 asked for again.
	private boolean reload = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_businesses, null);
		initviews(v);
		return v;
	}

	private void initviews(View v) {
		mCore = Core.getInstance();
		mList = new ArrayList<BusinessesModel>();
		pullListview = (PullToRefreshListView) v.findViewById(R.id.listview);
		listview = pullListview.getRefreshableView();
		View footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot = (TextView) footer.findViewById(R.id.load_more);
		// Not selectable, so the footer row never reaches the item click listener.
		listview.addFooterView(footer, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final String hotkey = this.getArguments().getString("key");
		searchShopByHotKe(hotkey);
		mAdapter = new BusinessesAdapter(getActivity(), mList);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row's model from the view tag stored under the key
				// R.layout.businesses_item.
				BusinessesModel model = (BusinessesModel) view.getTag(R.layout.businesses_item);
				Intent intent = new Intent(getActivity(), BusinessesDetailsActivity.class);
				intent.putExtra("id", model.id);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads more only after an answer has arrived and fewer items are shown than it
				// reports, e.g. startIndex 20 of totalCount 35 loads, 35 of 35 does not.
				if (mModel != null && startIndex < mModel.totalCount) {
				    searchShopByHotKe(hotkey);
					foot.setText("加载中...");
				}
			}
		});
		
		pullListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// Resets paging before searching; if a search is still running, the page-1 request
				// sets reload instead of starting a thread.
				startIndex=0;
				mList.clear();
				currentPage=1;
				searchShopByHotKe(hotkey);
			}
		});
	}
	
	public void searchShopByHotKe(final String hotkey) {
		// A new dialog is made only if none is showing, so overlapping requests share one dialog.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = Utils.createProgressDialog(getActivity());
		}
		if (SearchHotkeyThread == null || !SearchHotkeyThread.isAlive()) {
			SearchHotkeyThread = new Thread(new Runnable() {
				public void run() {
					mModel = mCore.getSearShopByHotkey(Constant.UID, Constant.TOKEN, currentPage,hotkey);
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
			SearchHotkeyThread.start();
		} else if (currentPage == 1) {
			reload = true;
		}
	}
	
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ends the pull-refresh animation for every result, including dropped ones.
			pullListview.onRefreshComplete();
			// The search has handed over its result, so it no longer holds back the next one.
			SearchHotkeyThread = null;
			if (reload) {
				// The search that ended began before a refresh: its result is not for this list.
				reload = false;
				searchShopByHotKe(getArguments().getString("key"));
				return;
			}
			switch (msg.what) {
				case MESSAGE_TYPE_DATA:
					// E.g. a page of 10 items with startIndex 10 makes startIndex 20 and moves
					// currentPage from 2 to 3.
					mList.addAll(mModel.list);
					mAdapter.setData(mList);
					mAdapter.notifyDataSetChanged();
					startIndex = startIndex + mModel.list.size();
					currentPage++;
					foot.setVisibility(View.VISIBLE);
					if (startIndex < mModel.totalCount) {
						foot.setText("点击加载更多");
					} else {
						foot.setText("没有更多了哦");
					}
					loadingDialog.dismiss();
					break;
				case MESSAGE_TYPE_ERROR:
					// With no answer at all (null mModel) the footer is hidden until a page arrives.
					if (mModel == null) {
						foot.setVisibility(View.GONE);
					} else if (startIndex < mModel.totalCount) {
						foot.setText("点击加载更多");
					} else {
						foot.setText("没有更多了哦");
					}
					// A toast needs the activity, which is gone once the fragment is detached.
					if (getActivity() != null) {
						// A null model means no answer came back, so a network message is shown;
						// otherwise the server error code is turned into text.
						Toast.makeText(getActivity(), mModel == null ? "网络断开，请连接网络。。。" : Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT).show();
					}
					loadingDialog.dismiss();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
}

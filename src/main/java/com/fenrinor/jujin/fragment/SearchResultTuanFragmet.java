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
import com.fenrinor.jujin.adapter.TuangouAdapter;
import com.fenrinor.jujin.model.GoodsListModel;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.TuangouDetailsActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SearchResultTuanFragmet extends Fragment{

	private ListView listview;
	private TuangouAdapter tuanAdapter;
	private PullToRefreshListView pullListview;
	private Core mCore;
	private GoodsListModel mModel;
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	private Thread goodsThread;
	private Dialog loadingDialog;
	private TextView foot;
	private List<ShopInfoModel> mList;
	private int startIndex = 0,currentPage = 1;
	// Set when page 1 is asked for while a fetch still runs: that fetch's result is dropped and
	// page 1 asked for again.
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
		mList = new ArrayList<ShopInfoModel>();
		pullListview = (PullToRefreshListView)v.findViewById(R.id.listview);
		listview = pullListview.getRefreshableView();
		View footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot = (TextView) footer.findViewById(R.id.load_more);
		// Not selectable, so the footer row never reaches the item click listener.
		listview.addFooterView(footer, null, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final String hotkey = getArguments().getString("key");
		tuanAdapter = new TuangouAdapter(getActivity(),mList);
		listview.setAdapter(tuanAdapter);
		getGoodsListByHotkey(hotkey);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The clicked row view must carry an Integer tag under this key.
				int id = (Integer) view.getTag(R.layout.tuangou_item);
				Intent case_intent = new Intent(getActivity(),TuangouDetailsActivity.class);
				case_intent.putExtra("id", id);
				startActivity(case_intent);
			}
		});
		
		foot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mModel != null && startIndex < mModel.totalCount){
					getGoodsListByHotkey(hotkey);
					foot.setText("加载中...");
				}
			}
		});
		
		pullListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Paging is reset and the list emptied before fetching, so page 1 replaces the old
				// rows instead of being appended to them.
				startIndex = 0; 
				mList.clear(); 
				currentPage = 1;
				getGoodsListByHotkey(hotkey);
			}
		});
	}
	
	private Handler mUiHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The pull-to-refresh spinner is closed for both success and error.
			pullListview.onRefreshComplete();
			// The fetch has handed over its result, so it no longer holds back the next one.
			goodsThread = null;
			if(reload){
				// The fetch that ended began before a refresh: its result is not for this list.
				reload = false;
				getGoodsListByHotkey(getArguments().getString("key"));
				return;
			}
			switch(msg.what){
			case MESSAGE_TYPE_DATA:
				mList.addAll(mModel.list);
				tuanAdapter.setData(mList);
				// startIndex counts the rows loaded so far and is checked against totalCount. For
				// example, with totalCount 25 and pages of 10, three successful loads bring it to
				// 25 and the footer switches to the no-more text.
				startIndex += mModel.list.size();
				// The page advances only on success, so after an error the next request asks for
				// the same page again.
				currentPage = currentPage + 1 ;
				foot.setVisibility(View.VISIBLE);
				if(startIndex < mModel.totalCount){
					foot.setText("点击加载更多");
				}else{
					foot.setText("没有更多了哦");
				}
				loadingDialog.dismiss();
				break;
			case MESSAGE_TYPE_ERROR:
				// With no answer at all (null mModel) the footer is hidden until a page arrives.
				if(mModel == null){
					foot.setVisibility(View.GONE);
				}else if(startIndex < mModel.totalCount){
					foot.setText("点击加载更多");
				}else{
					foot.setText("没有更多了哦");
				}
				// A toast needs the activity, which is gone once the fragment is detached.
				if(getActivity() != null){
					Toast.makeText(getActivity(), mModel == null ? "网络断开，请连接网络。。。" : Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT).show();
				}
				loadingDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	public void getGoodsListByHotkey(final String key){
		if(loadingDialog == null || !loadingDialog.isShowing()){
			loadingDialog = Utils.createProgressDialog(getActivity());
		}
		// Only one fetch runs at a time. A call made before the handler has taken the running
		// fetch's result starts nothing, so tapping the footer during a load is dropped; pulling to
		// refresh has the handler drop the running fetch's result and ask again.
		if(goodsThread == null || !goodsThread.isAlive()){
			goodsThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// currentPage is read on the worker thread. The handler changes it only after
					// this result is posted.
					mModel = mCore.getSearchGoodsByHotKey(Constant.UID, Constant.TOKEN, currentPage, key);
					if(mModel != null){
						if(mModel.mError == 0){
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}else{
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						}
					}else{
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}
				}
			});
			goodsThread.start();
		}else if(currentPage == 1){
			reload = true;
		}
	}
}

/*
 * Lists shops fetched page by page on background threads, filtered by category and ordered by a
 * chosen sort. getTuanShopList starts a worker that calls Core.getTuanShopInfo with the current
 * pid, category_id, currentPage and order_type. The worker stores the answer in mModel, saves a
 * good page through DBService and posts a message to mUiHandler, which appends to mList, advances
 * paging and sets the footer text. getallCategory fills categoryModel the same way, and the
 * handler builds the two-level category lists from it. A category pick, a sort pick,
 * pull-to-refresh and onResume (when Constant.istuanfragment is set) each clear the list and fetch
 * page 1 again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.BusinessesAdapter;
import com.fenrinor.jujin.adapter.ClassGroupAdapter;
import com.fenrinor.jujin.adapter.FeileiChildAdapter;
import com.fenrinor.jujin.adapter.SortAdapter;
import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.AllCategoryModel;
import com.fenrinor.jujin.model.BusinessesModel;
import com.fenrinor.jujin.model.ClassModel;
import com.fenrinor.jujin.model.ContentItemModel;
import com.fenrinor.jujin.model.SortModel;
import com.fenrinor.jujin.model.TuanShopModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.BusinessesDetailsActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BusinessesTuanFragment extends Fragment implements View.OnClickListener{
	
	
	/**
	 * Codes for the messages the workers post: the shop list's result or error, and the category
	 * result or error.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	public final int CATEGORY_TYPE_DATA =2;
	public final int CATEGORY_TYPE_ERROR = 3;
	
	
	private List<BusinessesModel> mList;
	private BusinessesAdapter tuanAdapter;
	private TextView foot;
	private Dialog loadDialog;
	
	/**
	 * startIndex counts the rows loaded so far and is compared with mModel.totalCount to decide if
	 * more exist. currentPage is the next page to request.
	 */
	private int startIndex = 0;
	private int currentPage = 1;
	// Set when page 1 is asked for while a fetch still runs: that fetch's result is dropped and
	// page 1 asked for again.
	private boolean reload = false;
	
	private ListView listviw;
	private Core mCore;
	private TuanShopModel mModel;
	private Thread getTuanShopThread;
	private TextView mSortTv;
	private RelativeLayout mClassLayout;
	private ImageView mClassImg;
	private RelativeLayout mSortLayout;
	private ImageView mSortImg;
	private PullToRefreshListView pullListView;
	private ListView sortListview;
	private List<SortModel> sortList;
	private int order_type=0;//0发布时间，1销量 2人均消费 3评分
	private TextView classTv;
	private ListView mleftListview;
	private ListView rightView;
	private LinearLayout quanbufenleLayout;
	private AllCategoryModel categoryModel;//商家所有分类
	private ClassGroupAdapter groupAdapter;
	private FeileiChildAdapter childAdapter;
	private Thread categoryThread;
	/**
	 * Filter values sent with each request; picking a category leaf sets pid to 0 and category_id
	 * to the leaf's id.
	 */
	private int pid = 0;
	private int category_id = 0;
	private DBService mDbservice;//数据库
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_businesses_tuan, null);
		initviews(v);
		setonListener();
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only the first requests depend on the network check; the adapters and listeners below
		// are set up either way.
		if (Utils.checkNetwork(getActivity())) {
			//请求团购商家列表
			getTuanShopList();
			//获取分类信息
			getallCategory();
		}else {
			Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
		}
		
		// The adapter is given the same mList that the handler appends to.
		tuanAdapter = new BusinessesAdapter(getActivity(), mList);	
		listviw.setAdapter(tuanAdapter);
		tuanAdapter.setData(mList);
		initData();
		
		SortAdapter sortAdapter = new SortAdapter(getActivity(), sortList);
		sortListview.setAdapter(sortAdapter);
		listviw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
		        if (Utils.checkNetwork(getActivity())) {
		        	// The row's model is read from the view tag stored under the
		        	// R.layout.businesses_item key, and its id is passed to the details screen as
		        	// "id".
		        	BusinessesModel model = (BusinessesModel) view.getTag(R.layout.businesses_item);
					Intent intent = new Intent(getActivity(),BusinessesDetailsActivity.class);
				    intent.putExtra("id", model.id);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(intent);
				}else {
					Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
				}

			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resets paging before fetching. If a fetch is still running, getTuanShopList
				// marks it for reload instead of starting a second one.
				if (Utils.checkNetwork(getActivity())) {
					startIndex = 0;
		            mList.clear();
		            currentPage=1;
		            getTuanShopList();
		            category_isopen=false;
				}else {
					// No request is made, so no handler message will stop the refresh spinner; it
					// is stopped here.
					pullListView.onRefreshComplete();
					Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
				}
		
			}
		});
		
		mleftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				 // The group adapter marks the clicked position, and the right list shows the
				 // items under the first child of the clicked group.
				 ClassModel model = (ClassModel) view.getTag(R.layout.classgroup_item);
				 groupAdapter.setData(categoryModel.list, position);
				 groupAdapter.notifyDataSetChanged();
				 childAdapter.setData(model.list.get(0).list);
				 childAdapter.notifyDataSetChanged();
				
			}
		});
		rightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				  // Picking a leaf replaces the category filter, restarts paging at page 1,
				  // fetches, and closes the panel.
				  ContentItemModel model = (ContentItemModel) view.getTag(R.layout.classchild_item);
				  pid = 0;
				  category_id = model.id;
				  currentPage = 1;
	              startIndex = 0;
                  mList.clear();
                  classTv.setText(model.name);
                  getTuanShopList();
                  quanbufenleLayout.setVisibility(View.GONE);
                  mClassImg.setBackgroundResource(R.drawable.img_arrow_normal);
                  category_isopen=false;
				
			}
		});
		sortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				SortModel model = (SortModel) view.getTag(R.layout.sort_item);
				// The id is one of the order_type codes 0 to 3 set in initData.
				order_type = model.id;
				currentPage = 1;
	            startIndex = 0;
	            mList.clear();
	            mSortTv.setText(model.name);
	            getTuanShopList();
	            
				sortListview.setVisibility(View.GONE);
				mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
				sort_isopen=false;
				
			}
		});
		
		// The handler runs on this same thread only after this method returns, so these rows saved
		// from an earlier fetch show first. The first page that arrives puts mList back into the
		// adapter.
		List<BusinessesModel> list = mDbservice.getTuanShopData();
		tuanAdapter.setData(list);
		tuanAdapter.notifyDataSetChanged();
		

	}
	private void setonListener() {
		mClassLayout.setOnClickListener(this);
		mSortLayout.setOnClickListener(this);
	}

	     @Override
	public void onResume() {
		super.onResume();
		// When the shared flag is set, the list and categories are fetched once more and the flag
		// is cleared, so later resumes do not refetch.
		if (Constant.istuanfragment) {
			// 请求团购商家列表
			startIndex = 0;
			mList.clear();
			currentPage = 1;
			getTuanShopList();
			// 获取分类信息
			getallCategory();
			Constant.istuanfragment = false;
		}
		    //百度数据统计
		    StatService.onPageStart(getActivity(), "团购商家");
		}
	    @Override
	public void onPause() {
		super.onPause();
		//百度数据统计
	    StatService.onPageEnd(getActivity(), "团购商家");
		}
	/**
	 * The four sort choices, listed in display order; each id is the order_type code sent with the
	 * request.
	 */
	private void initData() {
		SortModel model = new SortModel();
		model.id = 0;
		model.name = "按发布时间排序";
		
		SortModel model1 = new SortModel();
		model1.id = 1;
		model1.name = "按销量排序";
		
		SortModel model2 = new SortModel();
		model2.id = 2;
		model2.name = "按人均消费排序";
		
		SortModel model3 = new SortModel();
		model3.id = 3;
		model3.name = "按评分排序";
		
		sortList.add(model);
		sortList.add(model1);
		sortList.add(model2);
		sortList.add(model3);
	}
	private void initviews(View v) {
		mDbservice = DBService.getInstence(getActivity());
		mSortTv = (TextView) v.findViewById(R.id.businesses_sort_tv);
		classTv = (TextView) v.findViewById(R.id.businesses_class_tv);
		sortList = new ArrayList<SortModel>();
		mCore = Core.getInstance();
		quanbufenleLayout = (LinearLayout) v.findViewById(R.id.quanbufenle_layout);
		mleftListview = (ListView) v.findViewById(R.id.left_listview);
		rightView = (ListView) v.findViewById(R.id.right_listview);
		mList = new ArrayList<BusinessesModel>();
		mClassLayout = (RelativeLayout) v.findViewById(R.id.businesses_class_layout);
		mClassImg = (ImageView) v.findViewById(R.id.businesses_class_img);
		mSortLayout = (RelativeLayout) v.findViewById(R.id.businesses_sort_layout);
		mSortImg = (ImageView) v.findViewById(R.id.businesses_sort_img);
		pullListView = (PullToRefreshListView) v.findViewById(R.id.businesses_listview);
		listviw = pullListView.getRefreshableView();
		sortListview = (ListView) v.findViewById(R.id.businesses_sort_listview);
		// Footer row that loads the next page when tapped and shows whether more rows remain.
		View footer = this.getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot = (TextView) footer.findViewById(R.id.load_more);
		// Not selectable, so the footer row never reaches the item click listener.
		listviw.addFooterView(footer, null, false);
		foot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fetch happens only after some answer has arrived and fewer rows are loaded
				// than totalCount. With totalCount 25 and 20 rows loaded, a tap fetches the next
				// page; at 25 a tap does nothing.
				if (mModel != null && startIndex < mModel.totalCount) {
					getTuanShopList();
					foot.setText("加载中...");		
				}
			}
		});
	}
	//获取商家分类信息
	public void getallCategory(){
		// Only one category request runs at a time; a call while one is alive is ignored. A null
		// answer posts no message, so the lists stay as they were.
		if (categoryThread == null || !categoryThread.isAlive()) {
			categoryThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					categoryModel = mCore.getCategoryInfobyshop(Constant.UID, Constant.TOKEN);
					if (categoryModel != null) {
						if (categoryModel.mError != 0) {
							mUiHandler.sendEmptyMessage(CATEGORY_TYPE_ERROR);
						}else {
							mUiHandler.sendEmptyMessage(CATEGORY_TYPE_DATA);
						}
						
					}
					
				}
			});
			categoryThread.start();
		}
	}
	
	 /**
	  * Open state of the category panel and of the sort list; opening either one closes the other.
	  */
	 private boolean category_isopen = false;
	 private boolean sort_isopen = false;
	@Override
	public void onClick(View v) {
		if (v == mClassLayout) {//选择分类
			if (Utils.checkNetwork(getActivity())) {
				sortListview.setVisibility(View.GONE);
				mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
				sort_isopen = false;
				
			  // The panel opens only once categories have been loaded; before that a toast is
			  // shown instead.
			  if (categoryModel != null) {
				if (category_isopen) {
					quanbufenleLayout.setVisibility(View.GONE);
					mClassImg.setBackgroundResource(R.drawable.img_arrow_normal);
					category_isopen = !category_isopen;
				}else {
					// Opening the panel changes no filter; only a picked leaf does.
					quanbufenleLayout.setVisibility(View.VISIBLE);
					mClassImg.setBackgroundResource(R.drawable.img_arrow_pressed);
					category_isopen = category_isopen? false: true;
				}	
				}else {
					Toast.makeText(getActivity(), "没有分类信息。。。", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
			}
			
		}else if (v == mSortLayout) {//排序
			if (Utils.checkNetwork(getActivity())) {
				quanbufenleLayout.setVisibility(View.GONE);
				mClassImg.setBackgroundResource(R.drawable.img_arrow_normal);
				category_isopen = false;
				
				if (sort_isopen) {
					sortListview.setVisibility(View.GONE);
					mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
					sort_isopen = sort_isopen? false: true;
				}else {
					sortListview.setVisibility(View.VISIBLE);
					mSortImg.setBackgroundResource(R.drawable.img_arrow_pressed);
					sort_isopen = sort_isopen? false: true;
				}
			}else {
				Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	//网络请求团购商家列表
	 public void  getTuanShopList(){
		    // A new dialog is made only when none is showing, so calls while one shows reuse it,
		    // and the handler later dismisses it.
		    if (loadDialog == null || !loadDialog.isShowing()) {
		    	loadDialog = Utils.createProgressDialog(getActivity());
			}
			// A call made while a request is running starts nothing; one for page 1 (a reset) has
			// the handler drop that request's result and ask again. The worker reads pid,
			// category_id, currentPage and order_type when it runs, not when it is called.
			if (getTuanShopThread == null || !getTuanShopThread.isAlive()) {
				getTuanShopThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// mModel is written on the worker and read by the handler after the
						// message; a failed fetch leaves its error code there for the toast.
						mModel = mCore.getTuanShopInfo(Constant.UID, Constant.TOKEN, pid, category_id, currentPage,order_type);
						if (mModel != null) {
							if (mModel.mError != 0) {
								mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
							}else {
								// A good page is saved before the handler is told;
								// onActivityCreated later shows the saved rows.
								mDbservice.saveTuanShopData(mModel.list);
								mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
							}
							
						}else {
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						}
					}
				});
				getTuanShopThread.start();
			}else if (currentPage == 1) {
				reload = true;
			}
	    }
	
		/**
		 * Created on the thread that builds the fragment, so every list, footer and dialog change
		 * made here runs on that thread, not on the workers.
		 */
		private Handler mUiHandler = new Handler(){
	
			@Override
			public void handleMessage(Message msg) {
				// Every message stops the pull-to-refresh spinner, the category ones included.
				pullListView.onRefreshComplete();
				// A result that comes after the activity is gone has no screen to show on.
				if (getActivity() == null) {
					return;
				}
				if (reload && (msg.what == MESSAGE_TYPE_DATA || msg.what == MESSAGE_TYPE_ERROR)) {
					// The request that ended began before a reset: its result is not for this list.
					reload = false;
					// Clearing the reference lets getTuanShopList start a new worker with the
					// values the reset has already set.
					getTuanShopThread = null;
					getTuanShopList();
					return;
				}
				switch (msg.what) {
				case MESSAGE_TYPE_DATA:
					// The fetch has handed over its result, so it no longer holds back the next one.
					getTuanShopThread = null;
					mList.addAll(mModel.list);
					tuanAdapter.setData(mList);
					tuanAdapter.notifyDataSetChanged();
					// For example, a first page of 10 rows with totalCount 25 leaves currentPage
					// at 2 and startIndex at 10, and the footer offers more. After a third page of
					// 5 rows, startIndex is 25 and the footer says there are no more.
					currentPage++;
					startIndex = startIndex +  mModel.list.size();
					foot.setVisibility(View.VISIBLE);
					if (startIndex < mModel.totalCount) {
						foot.setText("点击加载更多");
					}else {
						foot.setText("没有更多了哦");
					}
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
					break;
				// List and paging stay unchanged, so the next load retries the same page. With no
				// answer at all (null mModel) the footer is hidden until a page arrives.
				case MESSAGE_TYPE_ERROR:
					getTuanShopThread = null;
					tuanAdapter.setData(mList);
					tuanAdapter.notifyDataSetChanged();
					if (mModel == null) {
						foot.setVisibility(View.GONE);
					}else if (startIndex < mModel.totalCount) {
						foot.setText("点击加载更多");
					}else {
						foot.setText("没有更多了哦");
					}
					Toast.makeText(getActivity(), mModel == null ? "网络断开，请连接网络。。。" : Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT).show();
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
					break;
				case CATEGORY_TYPE_DATA:
					// The left list shows the groups, and the right list starts with the items
					// under the first child of the first group, the same path a left-list click
					// takes.
					groupAdapter = new ClassGroupAdapter(getActivity(), categoryModel.list);
					childAdapter = new FeileiChildAdapter(getActivity(), categoryModel.list.get(0).list.get(0).list);
				    mleftListview.setAdapter(groupAdapter);
				    rightView.setAdapter(childAdapter);
					break;
				
				 case CATEGORY_TYPE_ERROR:
				    // Empty adapters clear both lists. categoryModel is still set, so the panel
				    // can open but shows nothing.
				    groupAdapter = new ClassGroupAdapter(getActivity(), new ArrayList<ClassModel>());
					childAdapter = new FeileiChildAdapter(getActivity(), new ArrayList<ContentItemModel>());
				    mleftListview.setAdapter(groupAdapter);
				    rightView.setAdapter(childAdapter);
				    Toast.makeText(getActivity(), "全部分类"+ Utils.getErrorMessage(categoryModel.mError), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
	

}

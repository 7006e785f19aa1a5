/*
 * Lists group-buy offers for one category, fetched page by page on worker threads and shown in a
 * pull-to-refresh list with a tap-to-load-more footer. The starting title, pid and category id
 * come from the SearchModel extra. A two-column category panel and a four-entry sort panel, only
 * one open at a time, change pid, category_id or order_type and restart paging from page 1. Each
 * goods fetch runs on getSearchGoodsList's thread, stores its result in mModel and posts a
 * what-code to mUiHandler, which appends to itemList and advances currentPage and startIndex on
 * the main thread. The category tree is loaded by getallCategory in the same way into
 * categoryModel.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.ClassGroupAdapter;
import com.fenrinor.jujin.adapter.FeileiChildAdapter;
import com.fenrinor.jujin.adapter.SortAdapter;
import com.fenrinor.jujin.adapter.TuangouAdapter;
import com.fenrinor.jujin.model.AllCategoryModel;
import com.fenrinor.jujin.model.ClassModel;
import com.fenrinor.jujin.model.ClassSearchResultModel;
import com.fenrinor.jujin.model.ContentItemModel;
import com.fenrinor.jujin.model.SearchModel;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.model.SortModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ClassSearchActivity extends Activity implements View.OnClickListener {
	private TextView mSortTv, classTv;
	/**
	 * Every offer loaded so far across pages; cleared on each reset and handed to tuanAdapter
	 * after each page.
	 */
	private List<ShopInfoModel> itemList;
	private TuangouAdapter tuanAdapter;
	private RelativeLayout mClassLayout, mSortLayout;
	private ImageView mClassImg, mSortImg;
	private ListView listView, sortListview;
	private TextView foot;
	private PullToRefreshListView pullListView;
	private ImageButton mBackImg;
	private TextView  mTitleTv;  //标题
	private LinearLayout quanbufenleLayout;
	private ListView mleftListview, rightView; // 左右两栏的分类列表
	private FeileiChildAdapter childAdapter; // 子项的适配器
	private ClassGroupAdapter groupAdapter; // 父项的适配器
	/**
	 * Category tree written by the category thread: groups (ClassModel) whose entries each hold a
	 * list of ContentItemModel rows for the right column.
	 */
	private AllCategoryModel categoryModel;
	private List<SortModel> sortList;
	private Core mCore;
	/**
	 * Last search result, written on the fetch thread and read by mUiHandler; null before any
	 * fetch has returned, or when the last fetch returned nothing.
	 */
	private ClassSearchResultModel mModel;
	/**
	 * What-codes the worker threads post to mUiHandler; the first two belong to the goods fetch,
	 * the last two to the category fetch.
	 */
	public final int MESSAGE_TYPE_DATA = 0; //请求成功 
	public final int MESSAGE_TYPE_ERROR = 1; //请求失败 
	public final int CATEGORY_TYPE_DATA = 2; //分类请求成功 
	public final int CATEGORY_TYPE_ERROR = 3; //分类请求失败 
	/**
	 * Number of offers loaded so far; compared with mModel.totalCount to decide whether more pages
	 * exist.
	 */
	private int startIndex = 0;
	/**
	 * Page number the next fetch asks for; 1 after any reset, raised by one only when a page
	 * arrives.
	 */
	private int currentPage=1;
	private int  order_type = 0;  //排序类型
	/**
	 * Parent category id sent with each fetch; set from the intent, from the first group when the
	 * category panel opens, and to 0 when a right-hand item is picked.
	 */
	private int  pid =0;
	private int  category_id =0;  //二级分类的id
	private boolean  category_isopen = false;//分类是否展开
	private boolean  sort_isopen = false;//排序是否展开
	
	private Dialog  loadDialog;
	private   Thread    getSearchGoodsListThread;
	// Set when page 1 is asked for while a fetch still runs: that fetch's result is dropped and
	// page 1 asked for again.
	private   boolean   reload = false;
	private   Thread    categoryThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classserch);
		initViews();
		// Read without a null check, so the caller must supply this extra.
		SearchModel  searchModel= (SearchModel)getIntent().getSerializableExtra("model");
		mTitleTv.setText(searchModel.name);
		pid = searchModel.pid;
		category_id = searchModel.cid;
		getallCategory();
		// The fetch starts before tuanAdapter is built below; this works because mUiHandler was
		// created on the main thread, so its reply can only be handled after onCreate returns.
		getSearchGoodsList();
		// Fills sortList with the four sort choices that the SortAdapter below shows.
		initData();

		SortAdapter sortAdapter = new SortAdapter(this, sortList);
		sortListview.setAdapter(sortAdapter);
		
		setonListener();
		tuanAdapter = new TuangouAdapter(this, itemList);
		listView.setAdapter(tuanAdapter);

		mBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClassSearchActivity.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				// Reads the offer id that each row carries as a tag under the key
				// R.layout.tuangou_item and passes it on as the "id" extra.
				int   id = (Integer)view.getTag(R.layout.tuangou_item);
				Intent intent = new Intent(ClassSearchActivity.this, TuangouDetailsActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);

			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1 with the current category and order; if a
				// fetch is still running, getSearchGoodsList marks a reload instead of starting a
				// second thread.
				startIndex = 0;
				itemList.clear();
				currentPage = 1;
				getSearchGoodsList();
				category_isopen = false ;
			}
		});
		
		mleftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						// Marks the tapped group in the left column and fills the right column
						// with the items of that group's first entry, so model.list must not be
						// empty.
						ClassModel   model = (ClassModel)view.getTag(R.layout.classgroup_item);
						ClassSearchActivity.this.groupAdapter.setData(categoryModel.list,position);
						ClassSearchActivity.this.groupAdapter.notifyDataSetChanged();
						
						ClassSearchActivity.this.childAdapter.setData(model.list.get(0).list);
						ClassSearchActivity.this.childAdapter.notifyDataSetChanged();
						
					}
				});
		rightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long arg3) {
				ContentItemModel  model = (ContentItemModel)view.getTag(R.layout.classchild_item);
				// Picking a right-hand item filters by that item's id alone: pid goes back to 0,
				// paging restarts at page 1, the old offers are cleared and the panel closes.
				ClassSearchActivity.this.pid=0;
				ClassSearchActivity.this.category_id = model.id;
				ClassSearchActivity.this.currentPage = 1;
				ClassSearchActivity.this.startIndex = 0;
				ClassSearchActivity.this.classTv.setText(model.name);
				mTitleTv.setText(model.name);
				ClassSearchActivity.this.itemList.clear();
				ClassSearchActivity.this.getSearchGoodsList();
				ClassSearchActivity.this.quanbufenleLayout.setVisibility(View.GONE);
				ClassSearchActivity.this.mClassImg.setBackgroundResource(R.drawable.img_arrow_normal);
				ClassSearchActivity.this.category_isopen = false;
				
			}
		});
		
		sortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
										int position, long arg3) {
				SortModel    model = (SortModel)view.getTag(R.layout.sort_item);
				// The ids are 0 to 3, as set in initData.
				ClassSearchActivity.this.order_type = model.id;
				// Changing the order restarts paging the same way as a category pick, keeping pid
				// and category_id.
				ClassSearchActivity.this.currentPage = 1;
				ClassSearchActivity.this.startIndex = 0  ;
				ClassSearchActivity.this.itemList.clear();
				ClassSearchActivity.this.mSortTv.setText(model.name);
					ClassSearchActivity.this.getSearchGoodsList();
					ClassSearchActivity.this.sortListview.setVisibility(View.GONE);
					ClassSearchActivity.this.mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
					ClassSearchActivity.this.sort_isopen = false;
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Start and end are reported with the same page name so the statistics service can pair
		// them into one visit.
		StatService.onPageStart(this, "分类搜索团购");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "分类搜索团购");
	}
	/**
	 * Builds the four sort choices; each id is the order_type value sent with the fetch.
	 */
	private void initData() {
		SortModel   model =  new  SortModel();
		model.id = 0;
		model.name = "按发布时间排序";
		SortModel   model1 =  new  SortModel();
		model1.id = 1;
		model1.name = "按销量排序";
		SortModel   model2 =  new  SortModel();
		model2.id = 2;
		model2.name = "按人均消费排序";
		SortModel   model3 =  new  SortModel();
		model3.id = 3;
		model3.name = "按评分排序";
		
		sortList.add(model);
		sortList.add(model1);
		sortList.add(model2);
		sortList.add(model3);
	}


	private void setonListener() {
		// Both filter headers go to this activity's onClick, which tells them apart by view
		// identity.
		mClassLayout.setOnClickListener(this);
		mSortLayout.setOnClickListener(this);
	}

	/*初始化控件*/
	private void initViews() {
		mSortTv = (TextView) findViewById(R.id.businesses_sort_tv);
		classTv = (TextView) findViewById(R.id.businesses_class_tv);
		// The lists and the Core instance are made here, before anything else in onCreate uses
		// them.
		itemList = new ArrayList<ShopInfoModel>();
		sortList = new ArrayList<SortModel>();
		mCore = Core.getInstance();
		quanbufenleLayout = (LinearLayout) findViewById(R.id.quanbufenle_layout);
		mleftListview =  (ListView)findViewById(R.id.left_listview);
		rightView  =  (ListView)findViewById(R.id.right_listview);
		mClassLayout =  (RelativeLayout)findViewById(R.id.businesses_class_layout);
		mClassImg =  (ImageView)findViewById(R.id.businesses_class_img);
		mSortLayout = (RelativeLayout)findViewById(R.id.businesses_sort_layout);
		mSortImg  =   (ImageView)findViewById(R.id.businesses_sort_img);
		
		pullListView = (PullToRefreshListView) findViewById(R.id.businesses_listview);
		// Offers go into the ListView wrapped by the pull-to-refresh view; the footer below is
		// appended to it.
		listView = pullListView.getRefreshableView();
		sortListview = (ListView)findViewById(R.id.businesses_sort_listview);
		mTitleTv = (TextView)findViewById(R.id.cs_title);
		mBackImg = (ImageButton) findViewById(R.id.cs_back_img);
		View foot_view = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot = (TextView) foot_view.findViewById(R.id.load_more);
		listView.addFooterView(foot_view);
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only loads more once a page has arrived and while totalCount is not yet
				// reached. For example, with totalCount 25 and 10 items per page, clicks stop after
				// the third page.
				if (mModel != null && startIndex < mModel.totalCount) {
					getSearchGoodsList();
					foot.setText("加载中...");
				}
			}
		});

	}
	
	@SuppressLint("HandlerLeak")
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, the category ones included, so the pull-to-refresh state
			// ends after any reply.
			pullListView.onRefreshComplete();
			if(reload && (msg.what == MESSAGE_TYPE_DATA || msg.what == MESSAGE_TYPE_ERROR)) {
				// The fetch that ended began before a reset: its goods are not for this list.
				reload = false;
				getSearchGoodsListThread = null;
				// Asks again with the current fields while currentPage is still 1; itemList,
				// currentPage and startIndex are left as they are, and the progress dialog stays
				// up for the new fetch.
				getSearchGoodsList();
				return;
			}
			switch (msg.what) {
			case MESSAGE_TYPE_DATA: {
				// The fetch has handed over its result, so it no longer holds back the next one.
				getSearchGoodsListThread = null;
				// Appends the new page, then advances paging: with totalCount 12, a first page of
				// 10 leaves startIndex at 10 and shows the load-more prompt; a second page of 2
				// brings it to 12 and shows the no-more text.
				itemList.addAll(mModel.list); 
				tuanAdapter.setData(itemList);
				tuanAdapter.notifyDataSetChanged(); 
				currentPage++;
				startIndex += mModel.list.size(); 
				if(startIndex < mModel.totalCount) {
					foot.setText("点击加载更多");
				}else{
					foot.setText("没有更多了哦");
				}
				Log.i("cxl", startIndex+"-"+mModel.totalCount);
			         if(loadDialog != null)
			            loadDialog.dismiss();
			}
				break;
			case MESSAGE_TYPE_ERROR: {
				getSearchGoodsListThread = null;
			
				tuanAdapter.setData(itemList);
				tuanAdapter.notifyDataSetChanged(); 
				// The offers already loaded are kept; when a result came back with an error code,
				// the footer drops the loading text set by the footer click and shows whether more
				// remain.
				if(mModel == null) {
					// A null mModel means the fetch returned nothing, which is reported as a lost
					// network.
					Toast.makeText(ClassSearchActivity.this, "网络断开，请连接网络。。。",Toast.LENGTH_SHORT).show();
				} else {
					if(startIndex < mModel.totalCount) {
						foot.setText("点击加载更多");
					}else{
						foot.setText("没有更多了哦");
					}
					Toast.makeText(ClassSearchActivity.this, Utils.getErrorMessage(mModel.mError),Toast.LENGTH_SHORT).show();
				}
				         if(loadDialog != null)
				            loadDialog.dismiss();
				
			}
				break;
			case CATEGORY_TYPE_DATA: {
				groupAdapter  = new ClassGroupAdapter(ClassSearchActivity.this, categoryModel.list);
				// The right column starts with the items of the first group's first entry, so the
				// tree needs at least one of each.
				childAdapter   = new FeileiChildAdapter(ClassSearchActivity.this, categoryModel.list.get(0).list.get(0).list);
				mleftListview.setAdapter(groupAdapter);
				rightView.setAdapter(childAdapter);
				

			}
				break;
			case CATEGORY_TYPE_ERROR: {
				
				// On an error code both columns get empty adapters; categoryModel stays non-null,
				// so the category header still opens the panel.
				groupAdapter  = new ClassGroupAdapter(ClassSearchActivity.this, new ArrayList<ClassModel>());
				childAdapter   = new FeileiChildAdapter(ClassSearchActivity.this, new ArrayList<ContentItemModel>());
				mleftListview.setAdapter(groupAdapter);
				rightView.setAdapter(childAdapter);
				
				Toast.makeText(ClassSearchActivity.this, "全部分类"+Utils.getErrorMessage(categoryModel.mError),Toast.LENGTH_SHORT).show();

			}
				break;
			}
			super.handleMessage(msg);
		}
	};
	public void getSearchGoodsList(){
		// Makes a new progress dialog only when none is showing, so repeated calls do not stack
		// dialogs.
		if(loadDialog == null || !loadDialog.isShowing()) {
			loadDialog = Utils.createProgressDialog(this);
		}
		// While a fetch is still running, a second call starts no new thread; one for page 1 (a
		// reset) has the handler drop that fetch's result and ask again. The running thread reads
		// pid, category_id, currentPage and order_type only when it executes.
		if(getSearchGoodsListThread == null || !getSearchGoodsListThread.isAlive()) {
			getSearchGoodsListThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call runs on this thread; UID and TOKEN come from Constant, and
					// the other arguments are the field values at this moment.
					mModel = mCore.getSearchGoodslist(Constant.UID,Constant.TOKEN,pid,category_id,currentPage,order_type);
					if(mModel != null) {
						if(mModel.mError!=0){
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						} else {
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}
					} else {
						// A null result is sent as an error too, and the handler reports it as a
						// lost network.
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);

					}
				}
			});
			getSearchGoodsListThread.start();
		} else if(currentPage == 1) {
			reload = true;
		}
	}
	public void getallCategory(){
		// At most one category fetch runs at a time; a null result sends no message, so
		// categoryModel stays null and the category header shows the no-category toast.
		if(categoryThread == null || !categoryThread.isAlive()) {
			categoryThread = new Thread(new Runnable() {
				@Override
				public void run() {
					categoryModel = mCore.getCategoryInfobyall(Constant.UID,Constant.TOKEN);
					if(categoryModel != null) {
						if(categoryModel.mError!=0){
							mUiHandler.sendEmptyMessage(CATEGORY_TYPE_ERROR);
						} else {
							mUiHandler.sendEmptyMessage(CATEGORY_TYPE_DATA);
						}
					} 
				}
			});
			categoryThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Opening either panel closes the other one first, so at most one is visible.
		if(v == mClassLayout){
			sortListview.setVisibility(View.GONE);
			mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
			sort_isopen=false;
			if(categoryModel  != null){
				if(category_isopen){
					quanbufenleLayout.setVisibility(View.GONE);
					mClassImg.setBackgroundResource(R.drawable.img_arrow_normal);
					category_isopen = !category_isopen;
				}else{
				   // Opening the panel points pid at the first group before any item is picked.
				   if(categoryModel.list != null)
				      pid = categoryModel.list.get(0).pid;
				    quanbufenleLayout.setVisibility(View.VISIBLE);
					mClassImg.setBackgroundResource(R.drawable.img_arrow_pressed);
					category_isopen = !category_isopen;
				}
			}else{
				
				Toast.makeText(this, "没有分类信息。。。", Toast.LENGTH_SHORT).show();
			}
					

		}else if(v == mSortLayout){
			quanbufenleLayout.setVisibility(View.GONE);
			mClassImg.setBackgroundResource(R.drawable.img_arrow_normal);
			category_isopen = false;
			if(sort_isopen){
				sortListview.setVisibility(View.GONE);
				mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
				sort_isopen = !sort_isopen;
			}else{
				sortListview.setVisibility(View.VISIBLE);
				mSortImg.setBackgroundResource(R.drawable.img_arrow_pressed);
				sort_isopen = !sort_isopen;
			}
			
		}
	}


}

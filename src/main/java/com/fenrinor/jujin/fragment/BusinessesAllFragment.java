/*
 * Shows a pull-to-refresh list of shops that can be filtered with a two-level category panel and
 * reordered by one of four sort choices. Pages are fetched on background threads. Each worker
 * stores its result in a shared field (mModel or categoryModel) and posts a message code to
 * mUiHandler. On the main thread, the handler appends the page to mList, updates the footer and
 * dismisses the progress dialogs. Every reset path (pull refresh, category pick, sort pick, resume
 * flag) puts currentPage and startIndex back to page 1 and clears mList before calling
 * getAllShopList. Cached rows from DBService fill the list until a fetch succeeds, and each
 * successful page is written back to that cache.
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
import com.fenrinor.jujin.model.AllShopModel;
import com.fenrinor.jujin.model.BusinessesModel;
import com.fenrinor.jujin.model.ClassModel;
import com.fenrinor.jujin.model.ContentItemModel;
import com.fenrinor.jujin.model.SortModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.BusinessesDetailsActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BusinessesAllFragment extends Fragment implements View.OnClickListener {
	private DBService mDbservice;

	private RelativeLayout mClassLayout, mSortLayout;
	private ImageView mClassImg, mSortImg;
	private TextView mSortTv, foot;
	private List<SortModel> sortList;
	private PullToRefreshListView pullListView;
	private ListView listviw, sortListview, mleftListview, rightView;
	private Core mCore;
	private BusinessesAdapter mAdapter;
	private List<BusinessesModel> mList;
	private LinearLayout quanbufenleLayout;
	private ClassGroupAdapter groupAdapter;
	private FeileiChildAdapter childAdapter;
	private AllCategoryModel categoryModel;

	/**
	 * Message codes posted by the two worker threads and switched on in mUiHandler; the first two
	 * are for shop pages and the last two for categories.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	public final int CATEGORY_TYPE_DATA = 2;
	public final int CATEGORY_TYPE_ERROR = 3;
	private Dialog loadDialog;
	private Dialog categoryDialog;
	private Thread allShopThread, categoryThread;
	private TextView classTv;
	/**
	 * Number of shops received so far; it is compared with mModel.totalCount to decide whether the
	 * footer offers another page.
	 */
	private int startIndex = 0;
	/**
	 * Page number sent with the next request; it starts at 1 and grows only after a page arrives
	 * successfully.
	 */
	private int currentPage = 1;
	/**
	 * The sort id taken from the picked SortModel, 0 to 3 as built in initData.
	 */
	private int order_type = 0;
	/**
	 * pid is only ever set to 0 in this class; category_id comes from the picked subcategory row.
	 */
	private int pid = 0, category_id = 0;
	private boolean category_isopen = false, sort_isopen = false;
	// Set when page 1 is asked for while a fetch still runs: that fetch's result is dropped and
	// page 1 asked for again.
	private boolean reload = false;

	/**
	 * Last shop response, written by the worker and read by the handler and the footer click; it
	 * is null before any answer and after a fetch that got none.
	 */
	private AllShopModel mModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_businesses_all, null);
		// Creates mList, sortList and the view fields that onActivityCreated uses, so it must run
		// before that callback.
		initviews(v);
		setonListener();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built on the mList instance made in initviews; the handler later passes
		// that same instance to setData.
		mAdapter = new BusinessesAdapter(getActivity(), mList);
		listviw.setAdapter(mAdapter);
		if (Utils.checkNetwork(getActivity())) {
			getAllShopList();
			getallCategory();
		} else {
			Toast.makeText(getActivity(), "网络断开，请连接网络。。。",
					Toast.LENGTH_SHORT).show();
		}

		initData();
		// initData runs first, so the sort adapter starts with all four choices.
		SortAdapter sortAdapter = new SortAdapter(getActivity(), sortList);
		sortListview.setAdapter(sortAdapter);
		listviw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				if (Utils.checkNetwork(getActivity())) {
					// The row's model is read from the tag stored under the layout id, so the
					// adapter must set that tag on every row view.
					BusinessesModel model = (BusinessesModel) view
							.getTag(R.layout.businesses_item);
					Intent intent = new Intent(getActivity(),
							BusinessesDetailsActivity.class);
					intent.putExtra("id", model.id);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "网络断开，请连接网络。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (Utils.checkNetwork(getActivity())) {
							startIndex = 0;
							mList.clear();
							currentPage = 1;
							getAllShopList();
							category_isopen = false;
						} else {
							// No fetch starts here, so the handler never stops the pull spinner;
							// it has to be stopped directly.
							pullListView.onRefreshComplete();
							Toast.makeText(getActivity(), "网络断开，请连接网络。。。",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		mleftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				ClassModel model = (ClassModel) view
						.getTag(R.layout.classgroup_item);
				// The group adapter gets the clicked position so it can mark that row; the right
				// list then shows the items of the group's first entry, so each group is expected
				// to have at least one entry.
				groupAdapter.setData(categoryModel.list, position);
				groupAdapter.notifyDataSetChanged();
				childAdapter.setData(model.list.get(0).list);
				childAdapter.notifyDataSetChanged();

			}
		});

		rightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				ContentItemModel model = (ContentItemModel) view
						.getTag(R.layout.classchild_item);
				// A subcategory pick clears mList and restarts at page 1 before fetching, so the
				// handler's addAll builds the list from scratch under the new filter.
				pid = 0;
				category_id = model.id;
				currentPage = 1;
				startIndex = 0;
				mList.clear();
				classTv.setText(model.name);
				getAllShopList();
				quanbufenleLayout.setVisibility(View.GONE);
				mClassImg.setBackgroundResource(R.drawable.img_arrow_normal);
				category_isopen = false;
			}
		});

		sortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				SortModel model = (SortModel) view
						.getTag(R.layout.sort_item);
				// A new sort keeps the current category_id and pid and restarts paging from page
				// 1.
				order_type = model.id;
				currentPage = 1;
				startIndex = 0;
				mList.clear();
				mSortTv.setText(model.name);
				getAllShopList();
				sortListview.setVisibility(View.GONE);
				mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
				sort_isopen = false;
			}
		});

		// Cached shops from the database are shown at once. A successful fetch later replaces them
		// through setData(mList).
		List<BusinessesModel> list = mDbservice.getAllShopData();
		mAdapter.setData(list);
		mAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// Ids 0 to 3 are added in order, so a choice's position in sortList equals its id, which
		// is sent as order_type.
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

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the stats service can time visits to this page.
		StatService.onPageStart(getActivity(), "全部商家");
		// When the shared flag is set, shops and categories are both reloaded from page 1 once,
		// and the flag is cleared so the next resume does not repeat it.
		if (Constant.isAllfragment) {
			startIndex = 0;
			mList.clear();
			currentPage = 1;
			getAllShopList();
			getallCategory();
			Constant.isAllfragment = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "全部商家");
	}

	private void setonListener() {
		mClassLayout.setOnClickListener(this);
		mSortLayout.setOnClickListener(this);
	}

	private void initviews(View v) {
		mDbservice=DBService.getInstence(getActivity());
		mSortTv = (TextView) v.findViewById(R.id.businesses_sort_tv);
		classTv = (TextView) v.findViewById(R.id.businesses_class_tv);
		sortList = new ArrayList<SortModel>();
		mCore = Core.getInstance();
		mList = new ArrayList<BusinessesModel>();

		mClassLayout = (RelativeLayout) v
				.findViewById(R.id.businesses_class_layout);
		mClassImg = (ImageView) v.findViewById(R.id.businesses_class_img);
		mSortLayout = (RelativeLayout) v
				.findViewById(R.id.businesses_sort_layout);
		mSortImg = (ImageView) v.findViewById(R.id.businesses_sort_img);
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.businesses_listview);
		// Item clicks, the adapter and the footer all go to the inner ListView, not to the pull
		// wrapper.
		listviw = pullListView.getRefreshableView();
		quanbufenleLayout = (LinearLayout) v
				.findViewById(R.id.quanbufenle_layout);
		mleftListview = (ListView) v.findViewById(R.id.left_listview);
		rightView = (ListView) v.findViewById(R.id.right_listview);
		sortListview = (ListView) v.findViewById(R.id.businesses_sort_listview);
		View footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		foot = (TextView) footer.findViewById(R.id.load_more);
		// Not selectable, so the footer row never reaches the item click listener.
		listviw.addFooterView(footer, null, false);

		foot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with totalCount 25 and two pages of 10 received, startIndex is 20 and a
				// click loads page 3; after it, startIndex is 25 and clicks do nothing.
				if (mModel != null && startIndex < mModel.totalCount) {
					getAllShopList();
					foot.setText("加载中...");
				}
			}
		});
	}

	public void getallCategory() {
		// The dialog field is reassigned on every call, even when a fetch is still running, and
		// the handler dismisses whichever dialog is stored when a category result arrives.
		categoryDialog = Utils.createProgressDialog(getActivity());
		if (null == categoryThread || !categoryThread.isAlive()) {
			categoryThread = new Thread(new Runnable() {

				@Override
				public void run() {
					categoryModel = mCore.getCategoryInfobyshop(Constant.UID,
							Constant.TOKEN);
					if (categoryModel != null) {
						// An mError of 0 means success; any other code is reported through
						// CATEGORY_TYPE_ERROR.
						if (categoryModel.mError != 0) {
							mUiHandler.sendEmptyMessage(CATEGORY_TYPE_ERROR);
						} else {
							mUiHandler.sendEmptyMessage(CATEGORY_TYPE_DATA);
						}
					} else {
						mUiHandler.sendEmptyMessage(CATEGORY_TYPE_ERROR);
					}
				}
			});
			categoryThread.start();
		}
	}

	public void getAllShopList() {
		// A dialog that is still showing is reused, so repeated requests do not stack progress
		// dialogs.
		if (loadDialog == null || !loadDialog.isShowing()) {
			loadDialog = Utils.createProgressDialog(getActivity());
		}
		// Only one shop request runs at a time; a call during a running fetch starts none, and one
		// for page 1 (a reset) has the handler drop that fetch's result and ask again. The worker
		// reads pid, category_id, currentPage and order_type when it runs, not when it was
		// requested.
		if (null == allShopThread || !allShopThread.isAlive()) {
			allShopThread = new Thread(new Runnable() {

				@Override
				public void run() {
					mModel = mCore.getAllShopInfo(Constant.UID,
							Constant.TOKEN, pid, category_id, currentPage,
							order_type);
					// A null result (no answer) is reported as an error too.
					if (mModel != null) {
						if (mModel.mError != 0) {
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						} else {
							// The page is cached on the worker thread before the message is
							// posted, so the database holds these rows when the handler shows
							// them.
							mDbservice.saveAllShopData(mModel.list);
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}
					} else {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}
				}
			});
			allShopThread.start();
		} else if (currentPage == 1) {
			reload = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Opening either panel first closes the other one and resets its arrow, so at most one
		// panel is visible.
		if (v == mClassLayout) {
			if (Utils.checkNetwork(getActivity())) {
				sortListview.setVisibility(View.GONE);
				mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
				sort_isopen = false;
				// The category panel can only open after categories have arrived; until then a
				// toast says there is no category info.
				if (categoryModel != null) {
					if (category_isopen) {
						quanbufenleLayout.setVisibility(View.GONE);
						mClassImg
								.setBackgroundResource(R.drawable.img_arrow_normal);
						category_isopen = !category_isopen;
					} else {
						// Opening the panel changes no filter; only a picked subcategory does.
						quanbufenleLayout.setVisibility(View.VISIBLE);
						mClassImg
								.setBackgroundResource(R.drawable.img_arrow_pressed);
						category_isopen = !category_isopen ? true : false;
					}
				} else {
					Toast.makeText(getActivity(), "没有分类信息。。。",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "网络断开，请连接网络。。。",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == mSortLayout) {
			if (Utils.checkNetwork(getActivity())) {
				quanbufenleLayout.setVisibility(View.GONE);
				mClassImg.setBackgroundResource(R.drawable.img_arrow_normal);
				category_isopen = false;
				// Toggles the sort list; both branches flip sort_isopen.
				if (sort_isopen) {
					sortListview.setVisibility(View.GONE);
					mSortImg.setBackgroundResource(R.drawable.img_arrow_normal);
					sort_isopen = !sort_isopen ? true : false;
				} else {
					sortListview.setVisibility(View.VISIBLE);
					mSortImg.setBackgroundResource(R.drawable.img_arrow_pressed);
					sort_isopen = !sort_isopen ? true : false;
				}
			} else {
				Toast.makeText(getActivity(), "网络断开，请连接网络。。。",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A Handler made without a Looper binds to the thread that creates the fragment, so
	 * handleMessage runs there and can touch the views.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Called for every message, category results included, so the pull spinner stops
			// whichever fetch ends.
			pullListView.onRefreshComplete();
			if (reload && (msg.what == MESSAGE_TYPE_DATA || msg.what == MESSAGE_TYPE_ERROR)) {
				// The fetch that ended began before a reset: its result is not for this list.
				reload = false;
				// The finished worker may still count as alive right after posting, so the field
				// is cleared to let the new request start its own thread.
				allShopThread = null;
				getAllShopList();
				return;
			}
			switch (msg.what) {
			case MESSAGE_TYPE_DATA:
				// The fetch has handed over its result, so it no longer holds back the next one.
				allShopThread = null;
				// Example: a first page of 10 with totalCount 25 moves startIndex from 0 to 10 and
				// currentPage from 1 to 2, and the footer offers more.
				mList.addAll(mModel.list);
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
				currentPage++;
				startIndex = startIndex + mModel.list.size();
				foot.setVisibility(View.VISIBLE);
				if (startIndex < mModel.totalCount) {
					foot.setText("点击加载更多");
				} else {
					foot.setText("没有更多了哦");
				}
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				break;
			case MESSAGE_TYPE_ERROR:
				allShopThread = null;
				// The adapter shows whatever mList holds; after a reset this is the empty list,
				// which replaces the cached rows.
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
				// On error, startIndex is left unchanged, so the same page can be requested again
				// from the footer. With no answer at all (null mModel) the footer is hidden until
				// a page arrives.
				if (mModel == null) {
					foot.setVisibility(View.GONE);
				} else if (startIndex < mModel.totalCount) {
					foot.setText("点击加载更多");
				} else {
					foot.setText("没有更多了哦");
				}
				// A toast needs the activity, which is gone once the fragment is detached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), mModel == null ? "网络断开，请连接网络。。。"
							: Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT)
							.show();
				}
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				break;
			case CATEGORY_TYPE_DATA:
				// The initial right list is the first entry of the first group, the same pick the
				// left-list click makes for a group.
				if (getActivity() != null) {
					groupAdapter = new ClassGroupAdapter(getActivity(),
							categoryModel.list);
					childAdapter = new FeileiChildAdapter(getActivity(),
							categoryModel.list.get(0).list.get(0).list);

					mleftListview.setAdapter(groupAdapter);
					rightView.setAdapter(childAdapter);
				}
				// Dismissed even when the fragment is detached and no adapter was set.
				categoryDialog.dismiss();
				break;
			case CATEGORY_TYPE_ERROR:
				// When the worker got no answer at all, categoryModel is null and no toast is
				// shown; only the dialog is dismissed.
				if (categoryModel != null && getActivity() != null) {
					Toast.makeText(getActivity(),
							"全部分类"+ Utils.getErrorMessage(categoryModel.mError),
							Toast.LENGTH_SHORT).show();
				}
				categoryDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
}

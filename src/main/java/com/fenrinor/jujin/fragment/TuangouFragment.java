/*
 * Shows a pull-to-refresh list of group-buy items under a header that holds a category grid, a
 * timed-sale image and a dismissable ad, filling it first from database copies and then from the
 * network. Each of three getters runs one background thread at a time. That thread calls Core,
 * stores the result in a shared field (mModel, adsmodel or categoryModel), saves good results
 * through DBService and posts a bare message code to mUiHandler. The handler runs on the thread
 * that created the fragment, reads that field and updates the views. The list is paged: startIndex
 * and currentPage advance only when results arrive, and a reset can set them back while a fetch is
 * still running.
 */
package com.fenrinor.jujin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.MainActivity;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.GridViewAdapter;
import com.fenrinor.jujin.adapter.TuangouAdapter;
import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.GoodsListModel;
import com.fenrinor.jujin.model.GridViewItem;
import com.fenrinor.jujin.model.MainAdsModel;
import com.fenrinor.jujin.model.MainCategoryModel;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.AreaActivity;
import com.fenrinor.jujin.ui.FlashSaleActivity;
import com.fenrinor.jujin.ui.SearchActivity;
import com.fenrinor.jujin.ui.TuangouDetailsActivity;
import com.fenrinor.jujin.ui.WebActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.MyGridView;
import com.fenrinor.jujin.view.PullToRefreshBase;
import com.fenrinor.jujin.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * mUiHandler is an anonymous inner class and so holds a reference to this fragment; the lint
 * warning for that is silenced here.
 */
@SuppressLint("HandlerLeak")
public class TuangouFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private TuangouAdapter tuanAdapter;
    private PullToRefreshListView pullListview;
    private ImageView mSearchImg, deleteImg, mAdsImg, timedImg, mAreaImg, mHelpImg;
    private MyGridView mGridView;
    private View headView;
    /**
     * Backing list of the category grid once network categories arrive; it is cleared and refilled
     * on every category message.
     */
    private List<GridViewItem> mList;
    /**
     * Rows gathered over all loaded pages; cleared on each reset and handed to the adapter after
     * each list result.
     */
    private List<ShopInfoModel> itemList;
    /**
     * Last list result, written by the fetch thread and read by the handler and the footer
     * listener; null until a fetch returns one, or when the last call returned none.
     */
    private GoodsListModel mModel;
    private MainAdsModel adsmodel;
    private Dialog loadingDialog;
    private DBService mDbService;
    private Core mCore;
    /**
     * Each getter checks its thread field, so a call made while that kind of fetch is still alive
     * starts no second thread; a null or finished thread lets a new one start.
     */
    private Thread recommendThread, adsThread,getCategoryThread;
    private TextView foot, mAreaTv;
    private MainCategoryModel categoryModel;
    private FrameLayout deleteLayout;
    /**
     * Codes the fetch threads send as empty messages; the handler switches on them, along with the
     * bare codes 200 and 501.
     */
    public final int MESSAGE_TYPE_DATA = 0;
    public final int MESSAGE_TYPE_ERROR = 1;
    public final int ADS_MESSAGE_TYPE_DATA = 2;
    public final int ADS_MESSAGE_TYPE_ERROR = 3;
    public final int CATEGORY_TYPE_DATA = 4;
    public final int CATEGORY_TYPE_ERROR = 5;
    /**
     * Number of rows loaded so far, compared with the server's totalCount to decide whether more
     * pages remain.
     */
    private int startIndex = 0;
    /**
     * Page number the next fetch asks for, starting at 1.
     */
    private int currentPage = 1;
    // Set when page 1 is asked for while a fetch still runs: that fetch's result is dropped and
    // page 1 asked for again.
    private boolean reload = false;
    /**
     * Footer listener that asks for the next page; kept in a field so it can be put back after the
     * end-of-list listener has replaced it.
     */
    private View.OnClickListener loadMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tuangou, null);
        initviews(v);
        return v;
    }

    private void initviews(View v) {
        mDbService = DBService.getInstence(getActivity());
        mCore = Core.getInstance();
        itemList = new ArrayList<ShopInfoModel>();
        mList = new ArrayList<GridViewItem>();
        mAreaTv = (TextView) v.findViewById(R.id.tuangou_area_tv);
        // The header is inflated on its own and only attached to the list in onActivityCreated, so
        // the grid and timed image are looked up in headView, not in v.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.tuangou_header, null);
        pullListview = (PullToRefreshListView) v.findViewById(R.id.listview);
        listView = pullListview.getRefreshableView();
        mSearchImg = (ImageView) v.findViewById(R.id.tuangou_search_img);
        mHelpImg = (ImageView) v.findViewById(R.id.tuangou_help_img);
        mAdsImg = (ImageView) v.findViewById(R.id.tuangou_ads_img);
        mGridView = (MyGridView) headView.findViewById(R.id.tuangou_gridview);
        timedImg = (ImageView) headView.findViewById(R.id.tuangou_timed_img);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                if (Utils.checkNetwork(getActivity())) {
                    // The row's id comes from the tag the row view carries under the tuangou_item
                    // key; the header is also added non-selectable, so only item rows reach this.
                    int id = (Integer) view.getTag(R.layout.tuangou_item);
                    Intent intent = new Intent(getActivity(), TuangouDetailsActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
                }

            }
        });
        deleteLayout = (FrameLayout) v.findViewById(R.id.tuangou_delete_layout);
        deleteImg = (ImageView) v.findViewById(R.id.tuangou_delete_img);
        mAreaImg = (ImageView) v.findViewById(R.id.tuangou_area_icon);
        View footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        foot = (TextView) footer.findViewById(R.id.load_more);
        // The footer is added here, before any adapter is set on the list, and as non-selectable,
        // so the footer row never reaches the item click listener.
        listView.addFooterView(footer, null, false); // 为listview添加底部视图
        loadMore = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until a first page result exists, or once no rows remain; the label
                // changes to loading even when getRecommendData drops the call because a fetch is
                // running.
                if (mModel != null && startIndex < mModel.totalCount) {
                    getRecommendData();
                    foot.setText("加载中...");
                }
            }
        };
        foot.setOnClickListener(loadMore);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "团购");
        // The area button in onClick sets Constant.isRefresh before opening AreaActivity, so on
        // return this resets paging and refetches all three sources for the chosen area.
        if (Constant.isRefresh) {
        	mAreaTv.setText(PreferenceUtils.getAreaModel(getActivity()).name);
        	startIndex = 0;
        	itemList.clear();
        	currentPage = 1;
        	getRecommendData();
        	getMainAdsInfo();
        	getCategoryData();
        	Constant.isRefresh = false;
        }
    }

 
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "团购");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListener();
        // 首次加载团购数据
        if (Utils.checkNetwork(getActivity())) {
            mAreaTv.setText(PreferenceUtils.getAreaModel(getActivity()).name);
            getRecommendData();
            getMainAdsInfo();
            getCategoryData();
        } else {
            Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
        }
        // The header goes on before setAdapter, which older Android versions require; like the
        // footer, it is non-selectable.
        listView.addHeaderView(headView,null,false);
        tuanAdapter = new TuangouAdapter(getActivity(), itemList);
        listView.setAdapter(tuanAdapter);
        pullListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull resets paging; if a fetch is already running, getRecommendData sees
                // currentPage 1 and sets reload, so the handler drops that fetch's result.
                startIndex = 0;
                itemList.clear();
                currentPage = 1;
                if (Utils.checkNetwork(getActivity())) {
                    getRecommendData();
                } else {
                    // Offline no message will reach the handler, so the refresh indicator is
                    // closed here.
                    pullListview.onRefreshComplete();
                    Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Database copies from earlier successful fetches are shown at once; network results
        // replace them when they arrive.
        MainAdsModel model = mDbService.getAdsData();
        List<GridViewItem> list = mDbService.getCateGoryData();
        List<ShopInfoModel> slist = mDbService.getGoodsData();
        // The adapter gets the database list rather than itemList, so those cached rows stay apart
        // from the paged rows; the first list result hands itemList back to the adapter.
        tuanAdapter.setData(slist);
        tuanAdapter.notifyDataSetChanged();
        // The ad layout stays visible only when a saved ad has a picture URL whose bitmap is
        // already in the image cache; otherwise it is hidden until an ad result comes.
        if (model != null) {
            if(!TextUtils.isEmpty(model.picUrl)){
                Bitmap bitmap = ImageCache.getInstance(getActivity()).getBitmapFromCache(model.picUrl, Utils.ImageType.ImagePortrait, false);
                if( bitmap ==null ){
                    deleteLayout.setVisibility(View.GONE);
                }else{
                    mAdsImg.setImageBitmap(bitmap);
                }
            }else{
                deleteLayout.setVisibility(View.GONE);
            }
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        // The "more categories" tile always goes last in the grid; both category handler cases add
        // it the same way.
        GridViewItem item = new GridViewItem();
        item.titleName = "更多分类";
        item.iconId = R.drawable.img_more_icon_pressed;
        list.add(item);
        GridViewAdapter mAdapter = new GridViewAdapter(getActivity(), list);
        mGridView.setAdapter(mAdapter);
    }

    private void initListener() {
        mSearchImg.setOnClickListener(this);
        deleteImg.setOnClickListener(this);
        mAdsImg.setOnClickListener(this);
        timedImg.setOnClickListener(this);
        mAreaImg.setOnClickListener(this);
        mHelpImg.setOnClickListener(this);
    }

    private Handler mUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message code, ad and category codes included, so any result closes
            // the pull indicator.
            pullListview.onRefreshComplete();
            // A result that comes after the activity is gone has no screen to show on.
            if (getActivity() == null) {
                return;
            }
            if (reload && (msg.what == MESSAGE_TYPE_DATA || msg.what == MESSAGE_TYPE_ERROR)) {
                // The fetch that ended began before a reset: its result is not for this list.
                reload = false;
                recommendThread = null;
                getRecommendData();
                return;
            }
            switch (msg.what) {
            case MESSAGE_TYPE_DATA:
                // The fetch has handed over its result, so it no longer holds back the next one.
                recommendThread = null;
                itemList.addAll(mModel.list);
                // The test is on the whole list. With 10 rows returned and totalCount 25,
                // currentPage becomes 2 and startIndex 10; after pages of 10, 10 and 5 rows,
                // startIndex reaches 25 and the end-of-list branch below takes over. An empty page
                // after earlier rows still advances currentPage and leaves startIndex unchanged.
                if (itemList.size() > 0) {
                    currentPage++;
                    startIndex += mModel.list.size();
                    tuanAdapter.setData(itemList);
                    tuanAdapter.notifyDataSetChanged();
                }
                // Once startIndex reaches totalCount, the footer label stays the same but its
                // click now opens the businesses fragment instead of loading another page, until a
                // reset brings back pages to load.
                foot.setVisibility(View.VISIBLE);
                // Putting loadMore back here also undoes an end-of-list listener left over from
                // before a reset.
                if (startIndex < mModel.totalCount) {
                    foot.setText("点击加载更多");
                    foot.setOnClickListener(loadMore);
                } else {
                    foot.setText("点击加载更多");
                    foot.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).startBusinessesFragment();
                            }
                        }
                    });
                }
                // The dialog prepared in getRecommendData is dismissed after each list result,
                // whether data or error.
                loadingDialog.dismiss();
                break;
            case MESSAGE_TYPE_ERROR:
                recommendThread = null;
                tuanAdapter.setData(itemList);
                tuanAdapter.notifyDataSetChanged();
                // A null mModel means the call returned nothing, so there is no totalCount to page
                // against and the footer is hidden; with an error code, the footer follows
                // startIndex as in the data case and the error text is shown.
                if (mModel != null) {
                    if (startIndex < mModel.totalCount) {
                        foot.setText("点击加载更多");
                    } else {
                        foot.setText("点击加载更多");
                        foot.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).startBusinessesFragment();
                                }
                            }
                        });
                    }
                    Toast.makeText(getActivity(), Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT).show();
                } else {
                    foot.setVisibility(View.GONE);
                }
                loadingDialog.dismiss();
                break;
            case ADS_MESSAGE_TYPE_DATA:
                // An empty picUrl leaves the ad layout as it was. On a cache miss, the image is
                // fetched through Core with this handler, and the switch ends without showing the
                // layout.
                if(!TextUtils.isEmpty(adsmodel.picUrl)){
                    Bitmap bitmap = ImageCache.getInstance(getActivity()).getBitmapFromCache(adsmodel.picUrl, Utils.ImageType.ImagePortrait, false);
                    if( bitmap ==null ){
                        mCore.setNetworkImage(mUiHandler, mAdsImg, adsmodel.picUrl, Utils.ImageType.ImagePortrait, true);
                        break;
                    }
                    mAdsImg.setImageBitmap(bitmap);
                    deleteLayout.setVisibility(View.VISIBLE);
                }
                break;
            case ADS_MESSAGE_TYPE_ERROR:
                if (adsmodel != null) {
                    Utils.getErrorMessage(adsmodel.mErrer);
                }
                // The ad layout is hidden whether or not an ads model came back.
                deleteLayout.setVisibility(View.GONE);
                break;
            case 200:
                // 广告图片下载完成
                Bitmap bitmap = ImageCache.getInstance(getActivity()).getBitmapFromCache(adsmodel.picUrl, Utils.ImageType.ImagePortrait, false);
                mAdsImg.setImageBitmap(bitmap);
                deleteLayout.setVisibility(View.VISIBLE);
                break;
            case CATEGORY_TYPE_DATA:
            	// Server categories replace the grid contents; mList stays the same object and
            	// gets a new adapter each time.
            	mList.clear();
            	mList.addAll(categoryModel.list);
            	 GridViewItem item = new GridViewItem();
            	 item.titleName = "更多分类";
            	 item.iconId = R.drawable.img_more_icon_pressed;
            	 mList.add(item);
            	 GridViewAdapter mAdapter = new GridViewAdapter(getActivity(), mList);
                 mGridView.setAdapter(mAdapter);
            	break;
            case CATEGORY_TYPE_ERROR:
            	// On failure the grid shows only the more tile, dropping the database categories
            	// shown before; a toast appears only when a model with an error code came back.
            	mList.clear();
            	GridViewItem gviewItem = new GridViewItem();
            	gviewItem.titleName = "更多分类";
            	gviewItem.iconId = R.drawable.img_more_icon_pressed;
            	mList.add(gviewItem);
           	 	GridViewAdapter mgridAdapter = new GridViewAdapter(getActivity(), mList);
                mGridView.setAdapter(mgridAdapter);
            	if (categoryModel != null) {
					Toast.makeText(getActivity(), Utils.getErrorMessage(categoryModel.mError), Toast.LENGTH_SHORT).show();
				}
            	break;
            // Code 501 only hides the ad layout.
            case 501:
                deleteLayout.setVisibility(View.GONE);
                break;
            }
            super.handleMessage(msg);
        }

    };
    public void getCategoryData(){
    	// Starts a fetch only when none is running; unlike the list fetch, a call made during a
    	// running fetch is simply dropped, with no flag set.
    	if (getCategoryThread==null||!getCategoryThread.isAlive()) {
			getCategoryThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// categoryModel is written on this worker thread and read by the handler after
					// the message; a null model and a nonzero mError both send the error code.
					categoryModel = mCore.getMainCategoryInfo(Constant.UID, Constant.TOKEN);
					if (categoryModel != null) {
						if (categoryModel.mError != 0) {
							mUiHandler.sendEmptyMessage(CATEGORY_TYPE_ERROR);
						}else{
							mDbService.saveCategoryData(categoryModel.list);
							mUiHandler.sendEmptyMessage(CATEGORY_TYPE_DATA);
						}
					}else {
						mUiHandler.sendEmptyMessage(CATEGORY_TYPE_ERROR);
					}
				}
			});
			getCategoryThread.start();
		}
    }
    
    public void getRecommendData() {
        // A new dialog is made unless one is already showing, so a call made while the dialog
        // shows reuses it.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = Utils.createProgressDialog(getActivity());
        }
        // The same single-thread rule applies here. The dialog above is still prepared even when
        // this call is dropped; a call for page 1 (a reset) has the handler drop the running
        // fetch's result and ask again.
        if (recommendThread == null || !recommendThread.isAlive()) {
            recommendThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // currentPage is read when the thread runs; mModel is replaced even when the
                    // handler later drops this result because reload is set.
                    mModel = mCore.getMainRecommend(Constant.UID, Constant.TOKEN, currentPage);
                    if (mModel != null) {
                        if (mModel.mError != 0) {
                            mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
                        } else {
                            mDbService.saveGoodsData(mModel.list);
                            mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
                        }
                    } else {
                        mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
                    }
                }
            });
            recommendThread.start();
        } else if (currentPage == 1) {
            reload = true;
        }
    }

    public void getMainAdsInfo() {
        if (adsThread == null || !adsThread.isAlive()) {
            adsThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    adsmodel = mCore.getMainAdsInfo(Constant.UID, Constant.TOKEN);
                    // A null adsmodel sends no message, so the ad layout keeps whatever state it
                    // had.
                    if (adsmodel != null) {
                        if (adsmodel.mErrer != 0) {
                            mUiHandler.sendEmptyMessage(ADS_MESSAGE_TYPE_ERROR);
                        } else {
                            mDbService.saveAdsData(adsmodel);
                            mUiHandler.sendEmptyMessage(ADS_MESSAGE_TYPE_DATA);
                        }
                    }
                }
            });
            adsThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the views given this listener in
        // initListener.
        if (v == mSearchImg) {
            if (Utils.checkNetwork(getActivity())) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
            }
        } else if (v == deleteImg) {
            deleteLayout.setVisibility(View.GONE);
        } else if (v == mAdsImg) {
            if (Utils.checkNetwork(getActivity())) {
                if (adsmodel != null) {
                    Intent intent = new Intent(getActivity(), TuangouDetailsActivity.class);
                    intent.putExtra("id", adsmodel.id);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), "网络断开，请连接网络。。。", Toast.LENGTH_SHORT).show();
            }
        } else if (v == timedImg) {
            Intent intent = new Intent(getActivity(), FlashSaleActivity.class);
            startActivity(intent);
        } else if (v == mAreaImg) {
            // isRefresh set here makes onResume reset paging and refetch when this fragment
            // resumes after AreaActivity.
            Constant.isRefresh = true;
            Constant.isAllfragment = true;
            Constant.istuanfragment = true;
            Intent intent = new Intent(getActivity(), AreaActivity.class);
            intent.putExtra("flag", "tuangou");
            startActivity(intent);
        } else if (v == mHelpImg) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("label", 5);
            startActivity(intent);
        }
    }
}

/*
 * Wraps the app's calls to its shop backend in one lazily created singleton. Almost every public
 * method builds a list of form pairs and signs it with an appkey derived from the endpoint URL. It
 * then posts the pairs through HttpUtil and hands the raw reply to a new JsonParser, returning the
 * model that parser produces. Each call blocks until HttpUtil returns, so these methods belong on
 * a background thread. The exception is the Handler-based login, which starts its own thread,
 * checks the reply with checkResultString and reports back as Handler messages through
 * sendErrMessageToUi or handleLoginAck. orderDetails also reads and writes a local cache through
 * DBService, and downloadApk streams a download to a file.
 */
package com.fenrinor.jujin.modify;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.fenrinor.jujin.db.DBService;
import com.fenrinor.jujin.model.AlbumModel;
import com.fenrinor.jujin.model.AllCategoryModel;
import com.fenrinor.jujin.model.AllShopModel;
import com.fenrinor.jujin.model.AreaAckModel;
import com.fenrinor.jujin.model.CheckUpdateModel;
import com.fenrinor.jujin.model.ClassSearchResultModel;
import com.fenrinor.jujin.model.CollectModel;
import com.fenrinor.jujin.model.DeleteOrderModel;
import com.fenrinor.jujin.model.FlashSaleModel;
import com.fenrinor.jujin.model.GoodsDetailsModel;
import com.fenrinor.jujin.model.GoodsListModel;
import com.fenrinor.jujin.model.IntegralResultModel;
import com.fenrinor.jujin.model.LoginAck;
import com.fenrinor.jujin.model.LoginModel;
import com.fenrinor.jujin.model.MainAdsModel;
import com.fenrinor.jujin.model.MainCategoryModel;
import com.fenrinor.jujin.model.MainModel;
import com.fenrinor.jujin.model.MineCollectGoodsModel;
import com.fenrinor.jujin.model.NoPayOrderInfoModel;
import com.fenrinor.jujin.model.OrderDetailsModel;
import com.fenrinor.jujin.model.OrdersModel;
import com.fenrinor.jujin.model.PayResultModel;
import com.fenrinor.jujin.model.PushStateModel;
import com.fenrinor.jujin.model.RecommendGoodsModel;
import com.fenrinor.jujin.model.RegisterModel;
import com.fenrinor.jujin.model.ShopDetailsModel;
import com.fenrinor.jujin.model.ShopListModel;
import com.fenrinor.jujin.model.TuanShopModel;
import com.fenrinor.jujin.model.UseVoucherResultModel;
import com.fenrinor.jujin.model.VouchersInfoModel;
import com.fenrinor.jujin.model.WaitPayModel;
import com.fenrinor.jujin.model.WelcomModel;
import com.fenrinor.jujin.model.YetPayModel;
import com.fenrinor.jujin.solid.HttpUtil;
import com.fenrinor.jujin.solid.MessageType;
import com.fenrinor.jujin.solid.Utility;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Hash;
import com.fenrinor.jujin.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request fields. Each method creates its own parameter list and JsonParser, so
 * separate calls do not share state through the instance.
 */
public class Core {

	/**
	 * The one shared instance, set on the first getInstance call and never cleared afterwards.
	 */
	private static Core sCoreInstance = null;
	
	/**
	 * Constructs the instance on the first call; every later call returns that same object.
	 */
	public static Core getInstance() {
		
		if (sCoreInstance == null)
			sCoreInstance = new Core();
		return sCoreInstance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain a Core.
	 */
	private Core() {
		
	}
	
    /**
     * Reports failures as a Message whose what is MessageType.GeneralErrorMessage and whose obj is
     * the text. The receiving handler tells these apart from the GeneralDataMessage that
     * handleLoginAck sends. Handler.sendMessage queues onto the handler's own looper, so this can
     * be called from the worker thread that login starts.
     */
    protected void sendErrMessageToUi(String strErr, Handler handler) {
    	
    	Message msg = new Message();
    	msg.what = MessageType.GeneralErrorMessage;
    	msg.obj = strErr;
    	handler.sendMessage(msg);
    }
	
	/**
	 * Returns true when the reply holds text between its first '{' and last '}' that
	 * Utility.isJson accepts. Otherwise it posts one error message to the handler and returns
	 * false, so a caller only needs the boolean. The slice is used for the check alone; callers go
	 * on to parse the original, untrimmed reply.
	 */
	protected boolean checkResultString(String strResult, Handler handler) {
		
		String errStr = null;
		
		// A null reply is caught here, before indexOf could throw on it, and is reported with its
		// own text.
		if (strResult == null) {
			
			errStr = "Empty result received.";
		} else {
			String jsonStr = null;
			try {
				// Example: for a reply of ok{"a":1} followed by a newline, the slice runs from
				// index 2 to one past the last '}' and gives {"a":1}. With no '{', indexOf gives
				// -1 and substring throws. With a '{' but no '}', the end becomes 0, which is
				// below the start, and substring also throws. Both cases land in err-1.
				jsonStr = strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}") + 1);
			} catch (Exception e) {
				errStr = "Invalid json string-err-1.";
			}
			// Runs only when slicing succeeded, since jsonStr is still null otherwise. A slice can
			// succeed yet be empty: for the reply }{ the start and end are both 1, so the JSON
			// test is still needed.
			if (errStr == null && !Utility.isJson(jsonStr)) {
				errStr = "Invalid json string-err-2.";
			}
		}
		
		if (errStr == null) {
			return true;
		} else {
			sendErrMessageToUi(errStr, handler);
			return false;
		}
	}
	
	/**
	 * Asynchronous login that returns at once. From a worker thread it delivers either a LoginAck
	 * as GeneralDataMessage or an error text as GeneralErrorMessage to uiHandler. It shares its
	 * name with the synchronous login(open_id, uid, token, reg_type) below, which posts signed
	 * form pairs and returns a LoginModel instead.
	 */
	public void login(final String userName, final String password, final String deviceID, final Handler uiHandler) {

		Thread thread = null;
		// The try covers only creating and starting the thread; exceptions thrown inside run are
		// not caught here.
		try {
		
		thread = new Thread(new Runnable() {
			public void run() {
				// Unlike every other request in this class, the body is a JSON object rather than
				// a list of form pairs, and no appkey is added.
				JSONObject jsonParam = new JSONObject();
				try {
					jsonParam.put("phoneNumber", userName);
					jsonParam.put("password", password);
					// The device type is fixed at 1 here, as device_type is in checkUpdate.
					jsonParam.put("deviceType", 1);
					jsonParam.put("deviceID", deviceID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Blocks the worker thread, not the caller of login.
				String result = HttpUtil.getInfoByPost("http://203.0.113.10/assets-phpserver/api.php?interface=login", jsonParam);

				// Parsing is skipped when validation fails, because checkResultString has already
				// posted the error to the handler.
				if (checkResultString(result, uiHandler)) {
					handleLoginAck(result, uiHandler);
				}
			}
		});
		
		thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Parses the reply into a LoginAck and posts it as obj of a GeneralDataMessage. A null parse
     * result becomes an error message instead and returns early, so each reply that reaches here
     * produces exactly one message.
     */
    protected void handleLoginAck(String jsonStr, Handler uiHandler) {
    	
		JsonParser jp = new JsonParser();
		LoginAck loginAckObj = null;
		
		loginAckObj = jp.parseLoginAck(jsonStr);
		if (loginAckObj == null) {
			sendErrMessageToUi("Failed parsing loginAck.", uiHandler);
			return;
		}
		
		Message msg = new Message();
		msg.what = MessageType.GeneralDataMessage;
		msg.obj = loginAckObj;

		uiHandler.sendMessage(msg);
	}
    
    /**
     * Starts an image download into iv on DownloadPicAsyncTask.LIMITED_TASK_EXECUTOR. That is the
     * same executor the other overload uses, so all image loads started through Core share it.
     */
    public void setNetworkImage (final ImageView iv, final String server_url, final Utils.ImageType imagetype) {
    	new DownloadPicAsyncTask(iv, server_url, imagetype).executeOnExecutor(DownloadPicAsyncTask.LIMITED_TASK_EXECUTOR);
    }
    
    /**
     * Variant that also passes a Handler and the isNIO flag to DownloadPicAsyncTask. What these
     * change is decided inside that task; this method only forwards them.
     */
    public void setNetworkImage (final Handler handler, final ImageView iv, final String server_url, final Utils.ImageType imagetype, final boolean isNIO) {
    	
    	
    	new DownloadPicAsyncTask(handler, iv, server_url, imagetype, isNIO).executeOnExecutor(DownloadPicAsyncTask.LIMITED_TASK_EXECUTOR);
    	
    }
    
    /**
     * Fetches one page of the home-page goods list. uid and token are accepted but not sent; only
     * page, agent_id and appkey go out.
     */
    public GoodsListModel getMainRecommend(int uid, final String token, int page) {
    	
 
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// Numbers become text through + "", so page 2 is sent as "2". The same conversion is used
    	// for every numeric field in this class.
    	params.add(new BasicNameValuePair("page", page + ""));
    	 params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
         // appkey = md5(md5(url) + "_" + secret)
         params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getIndexGoodsList") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		GoodsListModel model = null;
		// The URL posted to is the same string hashed into appkey above, and each method below
		// repeats that pairing. Editing one of the two strings without the other changes the key
		// the server receives.
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getIndexGoodsList", params);
		
		// The reply goes straight to JsonParser without checkResultString, so a null or non-JSON
		// reply is handled entirely by the parser method. The same holds for every synchronous
		// method below.
		model = jp.parseMainRecommendAck(result);
		return model;
    }
    
    /**
     * Fetches the user's voucher list. It sends uid only when it is non-zero, and always sends
     * token.
     */
    public VouchersInfoModel getVouchersList(int uid, final String token) {
    	   	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// A uid of 0 is left out of the request while token is still added. Most signed-in calls
    	// below follow the same pattern.
    	if (uid != 0)
    	{
    	    params.add(new BasicNameValuePair("uid", uid + ""));
    	}
    		params.add(new BasicNameValuePair("token", token));
    		params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getUserVoucherList") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		VouchersInfoModel lists = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getUserVoucherList", params);
		
		lists = jp.parseVoucherData(result);
		return lists;
    }
    
    
    /**
     * Fetches the home-page ad list using only agent_id and appkey; uid and token are not sent.
     */
    public MainAdsModel getMainAdsInfo(int uid, final String token) {
   
     	List<NameValuePair> params = new ArrayList<NameValuePair>();
     	 params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
         params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Ads/getIndexAdsList") + "_" + "APP_SECRET")));
         // Logs the endpoint before the request is made.
         Log.i(Constant.TAG,"首页推荐 = http://api.shop.example/poweron/index.php?s=/Api/Ads/getIndexAdsList");
		JsonParser jp = new JsonParser();
		MainAdsModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Ads/getIndexAdsList", params);
		
		model = jp.parseMainAdsAck(result);
		return model;
    }
   
    /**
     * Fetches one page of the user's favourite goods. It sends uid only when non-zero, plus token
     * and page.
     */
    public MineCollectGoodsModel getCollectGoodsList(int uid, final String token, int page) {
    	
    	 
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    	    params.add(new BasicNameValuePair("uid", uid + ""));
    	}
    		params.add(new BasicNameValuePair("token", token));
    	    params.add(new BasicNameValuePair("page", page + ""));
    	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getUserFavList") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		MineCollectGoodsModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getUserFavList", params);
		
		model = jp.parseMineCollectGoodsAck(result);
		return model;
    }
    
    /**
     * Fetches the hot search keywords; the request carries no user or paging fields.
     */
    public SearchHotKeyModel getSearchHotKey(int uid, final String token) {
    	
    
    	List<NameValuePair> params = new ArrayList<NameValuePair>();

      	 params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
         params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Search/getHotSearchKeyList") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		SearchHotKeyModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Search/getHotSearchKeyList", params);
		
		model = jp.parseSearchHotkeyAck(result);
		return model;
    }
    
    /**
     * Searches shops by keyword, one page at a time. key is sent exactly as given, with no
     * trimming or empty check.
     */
    public ShopListModel getSearShopByHotkey(int uid, final String token, int page, String key ) {
    	
    	 
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
      	params.add(new BasicNameValuePair("key", key));
    	params.add(new BasicNameValuePair("page", page+""));
    	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Search/getSearchListByShop") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		ShopListModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Search/getSearchListByShop", params);
		
		model = jp.parseSearchShopByHotkeyAck(result);
		return model;
    }
    
    /**
     * Searches goods by keyword. The reply is read with parseMainRecommendAck into a
     * GoodsListModel, the same parser and model as getMainRecommend, so both endpoints must return
     * that list structure.
     */
    public GoodsListModel getSearchGoodsByHotKey(int uid, final String token, int page ,String key) {
    	    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
      	params.add(new BasicNameValuePair("key", key));
    	params.add(new BasicNameValuePair("page", page + ""));
    	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Search/getSearchListByGoods") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		GoodsListModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Search/getSearchListByGoods", params);
		
		model = jp.parseMainRecommendAck(result);
		return model;
    }
    
    /**
     * Fetches the details of one goods item, identified by goods_id, together with uid (when
     * non-zero) and token.
     */
    public GoodsDetailsModel getGoodsDetails(int uid, final String token, int id) {
    	  	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    	    params.add(new BasicNameValuePair("uid", uid + ""));
    	}
    		params.add(new BasicNameValuePair("token", token));
    	    params.add(new BasicNameValuePair("goods_id", id + ""));
    	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getGoodsDetail") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		GoodsDetailsModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getGoodsDetail", params);
		
		model = jp.parseGoodsDetailsAck(result);
		return model;
    }
    
    /**
     * Adds or removes a goods favourite. is_fav is sent unchanged as the fav field; this method
     * does not check its value.
     */
    public CollectModel CollectOrCancelinfo(int uid, final String token, int gId, int is_fav) {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
    		params.add(new BasicNameValuePair("token", token));
    	    params.add(new BasicNameValuePair("goods_id", gId + ""));
    	    params.add(new BasicNameValuePair("fav", is_fav + ""));
    	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/doFavGoods") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		CollectModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/doFavGoods", params);
		
		model = jp.parseCollectAck(result);
		return model;
    }
    
    /**
     * Fetches one page of photos for a goods item. It uses parseAlbumAck, the same parser
     * shopsphoto uses, so both albums share AlbumModel.
     */
    public AlbumModel GoodsPhotoList(int uid, final String token, int gId, int page) {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
    		params.add(new BasicNameValuePair("token", token));
    	    params.add(new BasicNameValuePair("goods_id", gId + ""));
    	    params.add(new BasicNameValuePair("page", page + ""));
    	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getGoodsPhotoList") + "_" + "APP_SECRET")));
		JsonParser jp = new JsonParser();
		AlbumModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getGoodsPhotoList", params);
		
		model = jp.parseAlbumAck(result);
		return model;
    }
    
    /**
     * Fetches one page of photos for a shop, identified by shop_id.
     */
    public AlbumModel shopsphoto(int uid, final String token, int sid, int page) {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    	    params.add(new BasicNameValuePair("uid", uid + ""));
    	}
            params.add(new BasicNameValuePair("token", token));
    	    params.add(new BasicNameValuePair("shop_id", sid + ""));
    	    params.add(new BasicNameValuePair("page", page + ""));
    	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Shop/getShopPhotoList") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		AlbumModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Shop/getShopPhotoList", params);
		
		model = jp.parseAlbumAck(result);
		return model;
    }
    
    /**
     * Fetches a shop's detail info. It sends a page number along with shop_id, so the reply is
     * requested page by page.
     */
    public ShopDetailsModel ShopDetailsInfo(int uid, final String token, int sid, int page) {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    	    params.add(new BasicNameValuePair("uid", uid + ""));
    	}
            params.add(new BasicNameValuePair("token", token));
   	        params.add(new BasicNameValuePair("shop_id", sid + ""));
   	        params.add(new BasicNameValuePair("page", page + ""));
            params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Shop/getShopDetailInfo") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		ShopDetailsModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Shop/getShopDetailInfo", params);
		
		model = jp.parseShopDetailsAck(result);
		return model;
    }
	
    /**
     * Fetches the category list grouped by shop. It shares parseCategoryAck and AllCategoryModel
     * with getCategoryInfobyall; only the endpoint differs.
     */
    public AllCategoryModel getCategoryInfobyshop(int uid, final String token) {
    	
       	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getCategoryListByShop") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		AllCategoryModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getCategoryListByShop", params);
		
		model = jp.parseCategoryAck(result);
		return model;
    }
    
    /**
     * Fetches the full category list, read with the same parser as getCategoryInfobyshop.
     */
    public AllCategoryModel getCategoryInfobyall(int uid, final String token) {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getCategoryListByAll") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		AllCategoryModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getCategoryListByAll", params);
		
		model = jp.parseCategoryAck(result);
		return model;
    }
    
    /**
     * Fetches the home-page category list into a MainCategoryModel.
     */
    public MainCategoryModel getMainCategoryInfo(int uid, final String token) {
    
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getCategoryListByIndex") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		MainCategoryModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getCategoryListByIndex", params);
		
		model = jp.parseMainCategoryAck(result);
		return model;
    }
    
    /**
     * Lists shops filtered by pid, category_id and order_type, one page at a time. No user fields
     * are sent, so the result does not depend on uid or token.
     */
    public AllShopModel getAllShopInfo(int uid, final String token, int pid, int category_id, int page, int order_type) {
    	    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("pid", pid + ""));
    	params.add(new BasicNameValuePair("category_id", category_id + ""));
    	params.add(new BasicNameValuePair("page", page + ""));
    	params.add(new BasicNameValuePair("order_type", order_type + ""));
    	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Shop/getShopAllList") + "_" + "APP_SECRET")));


		JsonParser jp = new JsonParser();
		AllShopModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Shop/getShopAllList", params);
		
		model = jp.parseAllShopAck(result);
		return model;
    }
    
    /**
     * Fetches the user-centre data. It sends uid only when non-zero, plus token.
     */
    public MainModel getMainInfo(int uid, final String token) {
    	    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    	    params.add(new BasicNameValuePair("uid", uid + ""));
    	}
    		params.add(new BasicNameValuePair("token", token));
    	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/User/getUserCenter") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		MainModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/User/getUserCenter", params);
		
		model = jp.parseMainInfoAck(result);
		return model;
    }
    
    /**
     * Fetches one page of orders already paid. It logs the uid before the request and the raw
     * reply after it.
     */
    public YetPayModel getYetPayList(int uid, final String token, int page) {
    	
    	Log.i(Constant.TAG,"UID = "+uid);
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    	    params.add(new BasicNameValuePair("uid", uid + ""));
    	}
    		params.add(new BasicNameValuePair("token", token));
   	        params.add(new BasicNameValuePair("page", page + ""));
   	        params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/getOrderAccountPaid") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		YetPayModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/getOrderAccountPaid", params);
		Log.i(Constant.TAG,"rsult"+result);
		model = jp.parseYetPayListAck(result);
		return model;
    }
    
    /**
     * Fetches one page of orders awaiting payment, with the same fields as getYetPayList.
     */
    public WaitPayModel getWaitPayList(int uid, final String token, int page) {
    	     	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0)
    	{
    	    params.add(new BasicNameValuePair("uid", uid + ""));
    	}
    		params.add(new BasicNameValuePair("token", token));
   	        params.add(new BasicNameValuePair("page", page + ""));
   	        params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
            params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/getOrderObligation") + "_" + "APP_SECRET")));

		JsonParser jp = new JsonParser();
		WaitPayModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/getOrderObligation", params);
		
		model = jp.parseWaitPayListAck(result);
		return model;
    }
    
    /**
     * Cancels an order by order_id. The reply is read with parseDeleteOrderAck, which
     * deleteyetOrders, shareOrders, goodsNumber and ScoreNumber also use.
     */
    public DeleteOrderModel deleteOrder(int uid, final String token, int order_id) {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	   params.add(new BasicNameValuePair("order_id", order_id + ""));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderCannel") + "_" + "APP_SECRET")));
           
           JsonParser jp = new JsonParser();
           DeleteOrderModel model = null;
           String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderCannel", params);
           
           model = jp.parseDeleteOrderAck(result);
           return model;
    }
 	    	
    /**
     * Places an order for a goods item by goods_id and returns the parsed OrdersModel.
     */
    public OrdersModel orders(int uid, final String token, int goods_id) {
    	    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	   params.add(new BasicNameValuePair("goods_id", goods_id + ""));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/setGoodsOrder") + "_" + "APP_SECRET")));
           
           JsonParser jp = new JsonParser();
           OrdersModel model = null;
           String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/setGoodsOrder", params);
           
           model = jp.parseOrderAck(result);
           return model;
    }
    
    /**
     * Lists group shops with the same filter fields as getAllShopInfo. It posts to a different
     * endpoint and is read with parseTuanShopAck.
     */
    public TuanShopModel getTuanShopInfo(int uid, final String token, int pid, int category_id, int page, int order_type) {
    	    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("pid", pid + ""));
    	params.add(new BasicNameValuePair("category_id", category_id + ""));
    	params.add(new BasicNameValuePair("page", page + ""));
    	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	params.add(new BasicNameValuePair("order_type", order_type + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Shop/getShopGroupList") + "_" + "APP_SECRET")));


		JsonParser jp = new JsonParser();
		TuanShopModel model = null;
		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Shop/getShopGroupList", params);
		
		model = jp.parseTuanShopAck(result);
		return model;
    }
    
    /**
     * Fetches the details of one unpaid order by order_id.
     */
    public NoPayOrderInfoModel nopayorderinfo(int uid, final String token, int order_id) {
    	    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
           params.add(new BasicNameValuePair("order_id", order_id + ""));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/getNonPaymentOrderInfo") + "_" + "APP_SECRET")));
           
           JsonParser jp = new JsonParser();
           NoPayOrderInfoModel model = null;
           String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/getNonPaymentOrderInfo", params);
           
           model = jp.parseNoPayOrderInfoAck(result);
           return model;
    }

    /**
     * Applies a voucher to an order, sending both order_id and voucher_id.
     */
    public UseVoucherResultModel useVoucherResult(int uid, final String token, int order_id, int voucher_id) {
        	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
           params.add(new BasicNameValuePair("order_id", order_id + ""));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	   params.add(new BasicNameValuePair("voucher_id", voucher_id + ""));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/setGoodsOrderVoucher") + "_" + "APP_SECRET")));
           
           JsonParser jp = new JsonParser();
           UseVoucherResultModel model = null;
           String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/setGoodsOrderVoucher", params);
           
           model = jp.parseuseVouchdersAck(result);
           return model;
    }
 
    /**
     * Returns the details of an order, falling back to local data when there is no network. On a
     * successful parse the reply is cached through DBService. When offline with nothing parsed, a
     * minimal model is built from the stored pay result. ctx is needed for both the network check
     * and the database.
     */
    public OrderDetailsModel orderDetails(int uid, final String token, int order_id , Context ctx) {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	   params.add(new BasicNameValuePair("order_id", order_id + ""));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/getOrderDetail") + "_" + "APP_SECRET")));
           
           OrderDetailsModel model = null;
           String result = null;
           
			// offline: fall back to the cached order details
			if (Utils.checkNetwork(ctx)) {
					// Online path. The form pairs built above are used only here; the cache lookup
					// needs order_id alone.
					result =	HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/getOrderDetail", params);
  			} else {
					// Reads the string that an earlier saveOrderDetails stored for this order_id.
					result = DBService.getInstence(ctx).findOrderdetailsById(order_id);
			}
				
			// TextUtils.isEmpty covers both null and empty, so a missing reply or cache entry
			// skips parsing and leaves model null.
			if (!TextUtils.isEmpty(result)) {
	           JsonParser jp = new JsonParser();
	           model = jp.parseorderDetailsAck(result);
	           
	           // Only a reply with mError 0 is cached, so an error reply never replaces a good
	           // cached copy. When offline, the cached string that just parsed is saved again
	           // under the same id.
	           if (model != null && model.mError == 0) {
	        	   DBService.getInstence(ctx).saveOrderDetails(order_id, result);
	           }
			}
			// The network is checked a second time here. This fallback runs only when that check
			// reports offline and nothing was parsed from the cache.
			if (!Utils.checkNetwork(ctx) && model == null) {
				// This new object is returned even when no pay result is found, with whatever
				// defaults OrderDetailsModel gives. mError is set to 0 only when the stored pay
				// result has a non-empty password, which is then copied along with goods_name.
				model = new OrderDetailsModel();
				PayResultModel dmodel = DBService.getInstence(ctx).findPayResultById(order_id);
				if (dmodel != null && !TextUtils.isEmpty(dmodel.password)) {
					model.coupon_pwd = dmodel.password;
					model.goods_name = dmodel.goods_name;
					model.mError = 0;
				}
			} 
           return model;
    }
    
    /**
     * Lists goods by pid, category_id and order_type, one page at a time. Unlike the shop lists,
     * it also sends uid (when non-zero) and token.
     */
    public ClassSearchResultModel getSearchGoodslist(int uid, final String token, int pid, int category_id, int page, int order_type) {
    	
  	List<NameValuePair> params = new ArrayList<NameValuePair>();
	if (uid != 0) {
		params.add(new BasicNameValuePair("uid", uid + ""));
	}
	params.add(new BasicNameValuePair("token", token));
	params.add(new BasicNameValuePair("pid", pid + ""));
	params.add(new BasicNameValuePair("category_id", category_id + ""));
	params.add(new BasicNameValuePair("page", page + ""));
	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
	params.add(new BasicNameValuePair("order_type", order_type + ""));
    params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getAllGoodsList") + "_" + "APP_SECRET")));

       JsonParser jp = new JsonParser();
       ClassSearchResultModel model = null;
       String result =	HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getAllGoodsList", params);
       
       model = jp.parseSearchGoodsListAck(result);
       return model;
    }
    
    /**
     * Registers a user from open_id, nickname, reg_type and device details. No uid or token exist
     * yet, so none are sent.
     */
    public RegisterModel register(String open_id, String nickname, int reg_type, int device_type, String device_id) {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("open_id", open_id));
    	params.add(new BasicNameValuePair("nickname", nickname));
    	params.add(new BasicNameValuePair("reg_type", reg_type + ""));
  	    params.add(new BasicNameValuePair("device_type", device_type + ""));
    	params.add(new BasicNameValuePair("device_id", device_id));
        params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/User/register") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		RegisterModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/User/register", params);
   		
   		model = jp.parseregisterAck(result);
   		return model;
    }
    
    /**
     * Synchronous login with open_id, uid, token and reg_type. Here uid is always sent, even when
     * it is 0.
     */
    public LoginModel login(String open_id, int uid, final String token, int reg_type) {
        
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("open_id", open_id));
    	params.add(new BasicNameValuePair("uid", uid + ""));
    	params.add(new BasicNameValuePair("token", token));
    	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	params.add(new BasicNameValuePair("reg_type", reg_type + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/User/login") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		LoginModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/User/login", params);
   		
   		model = jp.parseloginAck(result);
   		return model;
    }
    
    /**
     * Asks the server about an app update, with device_type fixed at 1 and uid sent only when
     * non-zero.
     */
    public CheckUpdateModel checkUpdate (int uid, final String token) {
        
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (uid != 0)
        {
       	    params.add(new BasicNameValuePair("uid", uid + ""));
        }
      	params.add(new BasicNameValuePair("token", token));
      	params.add(new BasicNameValuePair("device_type", 1 + ""));
   	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/About/checkUpdate") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		CheckUpdateModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/About/checkUpdate", params);
   		
   		model = jp.parseUpdateAck(result);
   		return model;
    }


    /**
     * Downloads url to localSavePath and reports only an outcome code in mError of a LoginModel.
     * The code is 0 when the whole body was written, 401 for a non-200 status or a missing body,
     * and 501 when any exception occurs.
     */
    public LoginModel downloadApk(String url, String localSavePath){
		LoginModel requestResultModel = new LoginModel();
		try{
			// 401 is set before anything else, so each path that writes nothing returns 401
			// without assigning it again.
			requestResultModel.mError = 401;
			HttpResponse response = HttpUtil.get(url);
			int statueCode = response.getStatusLine()
					.getStatusCode();
			// Only status 200 reads the body; any other status, for example 404, returns 401
			// untouched.
			if (statueCode != 200){
				requestResultModel.mError = 401;
			}else{
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null){
					InputStream inStream = httpEntity.getContent();
					if (inStream != null){
						
						// Opening the FileOutputStream creates the file at localSavePath, or
						// truncates it if it already exists.
						File downloadApk = new File (localSavePath);
						
						FileOutputStream fos = new FileOutputStream(downloadApk);
						BufferedInputStream bis = new BufferedInputStream(inStream);
						// Copies the body in 4096-byte chunks until read returns -1. Each write
						// uses readCount, so a short last chunk, for example 1000 bytes, is
						// written without stale bytes from the previous chunk.
						byte []buffer = new byte[4096];
						int readCount;
						while(true){
							readCount = bis.read(buffer);
							if(readCount == -1)
								break;
							else{
								fos.write(buffer, 0, readCount);
							}
						}
						fos.flush();
						fos.close();
						// Success is recorded only after flush and close have returned without
						// throwing.
						requestResultModel.mError = 0;
					}
				}
			}   
		}catch (Exception e){
			// Any exception from the request, the file or the copy becomes 501. A partly written
			// file is left at localSavePath; this method does not delete it.
			requestResultModel.mError = 501;
		}	
		return requestResultModel;
	}
    
    /**
     * Fetches the recommended goods list, sending uid only when non-zero, plus token.
     */
    public RecommendGoodsModel getrecommendgoods(int uid, final String token) {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (uid != 0)
        {
       	    params.add(new BasicNameValuePair("uid", uid + ""));
        }
      	params.add(new BasicNameValuePair("token", token));
   	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getRecommendGoodsList") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		RecommendGoodsModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getRecommendGoodsList", params);
   		
   		model = jp.parserecommendgoodssAck(result);
   		return model;
   	
    }
    
    /**
     * Sends the push-notification setting as is_open and returns the parsed state.
     */
    public PushStateModel getpushstate(int uid, final String token, int state) {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (uid != 0)
        {
       	    params.add(new BasicNameValuePair("uid", uid + ""));
        }
      	params.add(new BasicNameValuePair("token", token));
   	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
   	    params.add(new BasicNameValuePair("is_open", state + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/About/getUserPushStatus") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		PushStateModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/About/getUserPushStatus", params);
   		
   		model = jp.parsePushstateAck(result);
   		return model;
   	
    }
    
    /**
     * Changes an order's status using order_id and pay_type. The reply is read with parseloginAck
     * into a LoginModel, which this method uses as a generic result holder.
     */
    public LoginModel changeOrderSatus(int uid, final String token,int order_id, int pay_type) {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (uid != 0)
        {
       	    params.add(new BasicNameValuePair("uid", uid + ""));
        }
      	params.add(new BasicNameValuePair("token", token));
      	params.add(new BasicNameValuePair("order_id", order_id + ""));
      	params.add(new BasicNameValuePair("pay_type", pay_type + ""));
   	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/changeOrderStatus") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		LoginModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/changeOrderStatus", params);
   		
   		model = jp.parseloginAck(result);
   		return model;
   	
    }
    
    /**
     * Fetches the welcome-screen ads and takes no arguments, so the request carries only agent_id
     * and appkey.
     */
    public WelcomModel getWelcomAds() {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
   	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Ads/getWelcomeAds") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		WelcomModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Ads/getWelcomeAds", params);
   		
   		model = jp.parsewelcomAdsAck(result);
   		return model;
   	
    }
    
    /**
     * Fetches an order's payment info. Here uid is always sent, even when it is 0.
     */
    public PayResultModel getPayResult(int uid, final String token, int order_id ) {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid + ""));
      	params.add(new BasicNameValuePair("token", token));
      	params.add(new BasicNameValuePair("order_id", order_id + ""));
   	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/getOrderPaymentInfo") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		PayResultModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/getOrderPaymentInfo", params);
   		
   		model = jp.parsepayresultAck(result);
   		return model;
   	
    }
    
    /**
     * Fetches one page of limited-time goods into a FlashSaleModel.
     */
    public FlashSaleModel getLimtGoodsList(int uid, final String token, int page) {
    	
        List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("page", page + ""));
    	params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Goods/getLimitGoodsList") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		FlashSaleModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Goods/getLimitGoodsList", params);
   		
   		model = jp.parseLimitGoodsAck(result);
   		return model;
   	
    }
    
    /**
     * Fetches the area list. appkey is added before agent_id, and the path has no ?s= part. The
     * hashed string and the posted URL are still the same text.
     */
    public AreaAckModel getAreaList() {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php/Api/Agent/getAreaList") + "_" + "APP_SECRET")));
   	    params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
   		JsonParser jp = new JsonParser();
   		AreaAckModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php/Api/Agent/getAreaList", params);
   		
   		model = jp.parseAreaListAck(result);
   		return model;
    	
    }
    
    /**
     * Fetches one page of the user's points history. uid is always sent, and agent_id is not sent.
     */
    public IntegralResultModel getRecordList(int uid, final String token, int page) {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("uid", uid + ""));
      	params.add(new BasicNameValuePair("token", token));
      	params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/User/getUserScoreHistoryList") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		IntegralResultModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/User/getUserScoreHistoryList", params);
   		
   		model = jp.parseIntegralListAck(result);
   		return model;
    	
    }
    
    /**
     * Submits a score for an order. As in getRecordList, no agent_id is sent. The reply is read as
     * a LoginModel.
     */
    public LoginModel evaluation(int uid, final String token, int orderid, int score) {
    	
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (uid != 0)
        {
       	    params.add(new BasicNameValuePair("uid", uid + ""));
        }
      	params.add(new BasicNameValuePair("token", token));
         
      	params.add(new BasicNameValuePair("order_id", orderid + ""));
      	params.add(new BasicNameValuePair("score", score + ""));
        params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Grade/markGoodsGrade") + "_" + "APP_SECRET")));
   		JsonParser jp = new JsonParser();
   		LoginModel model = null;
   		String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Grade/markGoodsGrade", params);
   		
   		model = jp.parseloginAck(result);
   		return model;
   	
    }
    
    /**
     * Marks an order as disabled using the same fields as deleteOrder but a different endpoint.
     * The reply is parsed the same way.
     */
    public DeleteOrderModel deleteyetOrders(int uid, final String token, int order_id) {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	   params.add(new BasicNameValuePair("order_id", order_id + ""));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderDisabled") + "_" + "APP_SECRET")));
           
           JsonParser jp = new JsonParser();
           DeleteOrderModel model = null;
           String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderDisabled", params);
           
           model = jp.parseDeleteOrderAck(result);
           return model;
    }
    
    /**
     * 标记订单已分享
     * */
    
    public DeleteOrderModel shareOrders(int uid, final String token, int order_id) {
    	
    	// Sends the same fields as deleteOrder to its own endpoint and parses the reply into a
    	// DeleteOrderModel.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	   params.add(new BasicNameValuePair("order_id", order_id + ""));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderShared") + "_" + "APP_SECRET")));
           JsonParser jp = new JsonParser();
           DeleteOrderModel model = null;
           String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderShared", params);
           
           model = jp.parseDeleteOrderAck(result);
           return model;
    }
    
    /**
     * 修改份数
     */
    public DeleteOrderModel  goodsNumber(int uid, final String token, int order_id, String goods_number) {
    	// goods_number arrives as a String and is sent unchanged; this method does no parsing or
    	// range check.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	   params.add(new BasicNameValuePair("order_id", order_id + ""));
    	   params.add(new BasicNameValuePair("goods_number",  goods_number));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderGoodsNumber") + "_" + "APP_SECRET")));
           
           JsonParser jp = new JsonParser();
           DeleteOrderModel model = null;
           String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderGoodsNumber", params);
           
           model = jp.parseDeleteOrderAck(result);
           return model;  
    }
    
    /**
     * 修改积分
     */
    public DeleteOrderModel  ScoreNumber(int uid, final String token, int order_id, String score_number) {
    	// score_number arrives as a String and is sent unchanged. The request is otherwise built
    	// the same way as in goodsNumber.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (uid != 0) {
    		params.add(new BasicNameValuePair("uid", uid + ""));
    	}
           params.add(new BasicNameValuePair("token", token));
    	   params.add(new BasicNameValuePair("agent_id", Constant.AGENT_ID + ""));
    	   params.add(new BasicNameValuePair("order_id", order_id + ""));
    	   params.add(new BasicNameValuePair("score_number",  score_number));
           params.add(new BasicNameValuePair("appkey", Hash.md5(Hash.md5("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderScoreNumber") + "_" + "APP_SECRET")));
           
           JsonParser jp = new JsonParser();
           DeleteOrderModel model = null;
           String result = HttpUtil.getInfoByPost("http://api.shop.example/poweron/index.php?s=/Api/Order/setOrderScoreNumber", params);
           
           model = jp.parseDeleteOrderAck(result);
           return model;  
    }

}

/*
 * Turns the JSON text of server replies into the app's model objects, with one public method for
 * each kind of reply. Each method builds a fresh JSONObject from the given string and copies keys
 * into a newly created model. Most replies share an envelope: an integer error code goes into the
 * model's error field, an optional page_count goes into totalCount, and a data member is normally
 * read only when the error code is 0. Optional keys are guarded with has() and some get fixed
 * defaults when absent, while unguarded reads make a key mandatory. Any JSONException is printed
 * and the result becomes null, so callers get null for unreadable or incomplete text and a model
 * with a non-zero error for a refused request.
 */
package com.fenrinor.jujin.modify;

import com.fenrinor.jujin.model.AlbumModel;
import com.fenrinor.jujin.model.AllCategoryModel;
import com.fenrinor.jujin.model.AllShopModel;
import com.fenrinor.jujin.model.AreaAckModel;
import com.fenrinor.jujin.model.AreaModel;
import com.fenrinor.jujin.model.BusinessesModel;
import com.fenrinor.jujin.model.CheckUpdateModel;
import com.fenrinor.jujin.model.ClassContentModel;
import com.fenrinor.jujin.model.ClassModel;
import com.fenrinor.jujin.model.ClassSearchResultModel;
import com.fenrinor.jujin.model.CollectModel;
import com.fenrinor.jujin.model.ContentItemModel;
import com.fenrinor.jujin.model.DeleteOrderModel;
import com.fenrinor.jujin.model.DingdanModel;
import com.fenrinor.jujin.model.FlashSaleModel;
import com.fenrinor.jujin.model.GoodsDetailsModel;
import com.fenrinor.jujin.model.GoodsListModel;
import com.fenrinor.jujin.model.GridViewItem;
import com.fenrinor.jujin.model.IntegralModel;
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
import com.fenrinor.jujin.model.ScoreModel;
import com.fenrinor.jujin.model.ShopDetailsModel;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.model.ShopListModel;
import com.fenrinor.jujin.model.TuanShopModel;
import com.fenrinor.jujin.model.TuangouRecommendModel;
import com.fenrinor.jujin.model.UseVoucherResultModel;
import com.fenrinor.jujin.model.VouchersInfoModel;
import com.fenrinor.jujin.model.VouchersModel;
import com.fenrinor.jujin.model.WaitPayModel;
import com.fenrinor.jujin.model.WelcomModel;
import com.fenrinor.jujin.model.YetPayModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so every method depends only on its argument and the objects it creates, and
 * calls can come in any order on one instance.
 */
public class JsonParser {
	public JsonParser() {
	}

	/**
	 * Reads a flat reply with no error envelope. All nine keys are fetched with getString and none
	 * is guarded, so a reply that lacks any one of them prints the exception and returns null
	 * instead of a partly filled LoginAck.
	 */
	public LoginAck parseLoginAck(String jsonString) {
		LoginAck loginAckObj = new LoginAck();
		try {
			// Text that is not a JSON object, such as an array or a truncated reply, throws here
			// and goes straight to the catch below.
			JSONObject jObj = new JSONObject(jsonString);
			loginAckObj.mBirthday = jObj.getString("birthday");
			loginAckObj.mCareer = jObj.getString("career");
			loginAckObj.mQQName = jObj.getString("qqName");
			// The response code is kept as text and is not inspected here, so the caller must read
			// it to tell success from failure.
			loginAckObj.mResponseCode = jObj.getString("responseCode");
			loginAckObj.mSex = jObj.getString("sex");
			loginAckObj.mSinaName = jObj.getString("sinaName");
			loginAckObj.mUserId = jObj.getString("userid");
			loginAckObj.mUserName = jObj.getString("userName");
			loginAckObj.mUserPhoto = jObj.getString("userPhoto");

		} catch (JSONException e) {
			e.printStackTrace();
			// Dropping the half-filled object means callers only need a null check to detect a
			// reply that could not be read in full.
			loginAckObj = null;
		}

		return loginAckObj;
	}

	/***
	 * 解析代金券
	 * 
	 * @param jsonString
	 * @return
	 */
	public VouchersInfoModel parseVoucherData(String jsonString) {
		// Builds a paged voucher list. Unlike most methods in this class, the data array is
		// fetched without a has() guard, so a reply with error 0 but no data yields null rather
		// than an empty list.
		VouchersInfoModel model = new VouchersInfoModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			// If the reply has no error key, mError keeps the value the model starts with, and the
			// list below is read only when that value is 0.
			if (jObj.has("error")) {
				model.mError = jObj.getInt("error");
			}
			// page_count is copied before the error check, so a failed request can still carry a
			// count in totalCount.
			if (jObj.has("page_count")) {
				model.totalCount = jObj.getInt("page_count");
			}
			if (model.mError == 0) {
				List<VouchersModel> vouchersList = new ArrayList<VouchersModel>();
				JSONArray listData = jObj.getJSONArray("data");
				int length = listData.length();

				// Within each entry only the id read and the first past_due read are guarded.
				// thumb, day, end_time, name, sub_name, price and is_used are read
				// unconditionally, so one incomplete entry discards the whole result.
				for (int i = 0; i < length; i++) {
					JSONObject ob = listData.getJSONObject(i);
					VouchersModel vObj = new VouchersModel();

					if (ob.has("id"))
						vObj.vid = ob.getInt("id");
					if (ob.has("past_due"))
						vObj.past_due = ob.getInt("past_due");
					// isOverdue is true only when past_due equals 1; for example 0 or 2 gives
					// false. This read ignores the has() check above, so past_due must be present
					// here.
					vObj.isOverdue = ob.getInt("past_due") == 1;
					vObj.picture = ob.getString("thumb");
					vObj.mOverdue = ob.getInt("day");
					vObj.expireTime = ob.getString("end_time");
					vObj.mName = ob.getString("name");
					vObj.mDes = ob.getString("sub_name");
					vObj.mCash = ob.getInt("price");
					vObj.is_used = ob.getString("is_used");
					vouchersList.add(vObj);
				}
				// The list is assigned only after every entry parsed. On failure it is never set
				// and the model itself is discarded in the catch.
				model.list = vouchersList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 主页推荐商品
	 * 
	 * @param jsonString
	 * @return
	 */
	public GoodsListModel parseMainRecommendAck(String jsonString) {
		// Maps each entry of a paged product list into a ShopInfoModel. The same per-entry mapping
		// appears unchanged in parseSearchGoodsListAck and parseLimitGoodsAck, and with buy_num
		// instead of deal_num in parseMineCollectGoodsAck, so a change to one usually needs the
		// same change in the others.
		GoodsListModel model = new GoodsListModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			// Needs both a zero error code and a data key. If either is missing, model.list is
			// left untouched and the model still carries the error code and page count.
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<ShopInfoModel> list = new ArrayList<ShopInfoModel>();
				for (int i = 0; i < size; i++) {
					ShopInfoModel shopModel = new ShopInfoModel();
					JSONObject dataObject = dataArray.getJSONObject(i);

					if (dataObject.has("id"))
						shopModel.id = dataObject.getInt("id");
					if (dataObject.has("thumb"))
						shopModel.picUrl = dataObject.getString("thumb");
					if (dataObject.has("name"))
						shopModel.shopName = dataObject.getString("name");
					if (dataObject.has("sub_name"))
						shopModel.sub_name = dataObject.getString("sub_name");
					// price and old_price are read as doubles, so both whole and fractional
					// amounts are accepted.
					if (dataObject.has("price"))
						shopModel.price = dataObject.getDouble("price");
					if (dataObject.has("old_price"))
						shopModel.pre_price = dataObject.getDouble("old_price");
					if (dataObject.has("deal_num"))
						shopModel.counts = dataObject.getString("deal_num");
					// Absent flags get fixed defaults: is_order and is_group become 1, is_limit
					// becomes 0 and score becomes "0". For example, an entry of just {"id":5}
					// yields id 5, is_order 1, is_tugou 1, is_limit 0 and score "0", while fields
					// without a default keep their initial values.
					if (dataObject.has("is_order"))
						shopModel.is_order = dataObject.getInt("is_order");
					else
						shopModel.is_order = 1;
					if (dataObject.has("is_group"))
						shopModel.is_tugou = dataObject.getInt("is_group");
					else
						shopModel.is_tugou = 1;
					if (dataObject.has("is_limit"))
						shopModel.is_limit = dataObject.getInt("is_limit");
					else
						shopModel.is_limit = 0;
					if (dataObject.has("past_day"))
						shopModel.past_day = dataObject.getInt("past_day");
					if (dataObject.has("repertory"))
						shopModel.repertory = dataObject.getString("repertory");
					if (dataObject.has("score"))
						shopModel.score = dataObject.getString("score");
					else
						shopModel.score = "0";
					list.add(shopModel);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 我的收藏商品列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public MineCollectGoodsModel parseMineCollectGoodsAck(String jsonString) {
		// Uses the same entry mapping and defaults as parseMainRecommendAck, except for where
		// counts comes from. page_count again fills totalCount.
		MineCollectGoodsModel model = new MineCollectGoodsModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
			{
				model.mError = jObj.getInt("error");
			}
			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<ShopInfoModel> list = new ArrayList<ShopInfoModel>();
				for (int i = 0; i < size; i++) {
					ShopInfoModel shopModel = new ShopInfoModel();
					JSONObject dataObject = dataArray.getJSONObject(i);

					if (dataObject.has("id"))
						shopModel.id = dataObject.getInt("id");
					if (dataObject.has("thumb"))
						shopModel.picUrl = dataObject.getString("thumb");
					if (dataObject.has("name"))
						shopModel.shopName = dataObject.getString("name");
					if (dataObject.has("sub_name"))
						shopModel.sub_name = dataObject.getString("sub_name");
					if (dataObject.has("price"))
						shopModel.price = dataObject.getDouble("price");
					if (dataObject.has("old_price"))
						shopModel.pre_price = dataObject.getDouble("old_price");
					// counts is taken from buy_num here, not deal_num, so an entry that only
					// carries deal_num leaves counts at its initial value.
					if (dataObject.has("buy_num"))
						shopModel.counts = dataObject.getString("buy_num");
					if (dataObject.has("is_order"))
						shopModel.is_order = dataObject.getInt("is_order");
					else
						shopModel.is_order = 1;
					if (dataObject.has("is_group"))
						shopModel.is_tugou = dataObject.getInt("is_group");
					else
						shopModel.is_tugou = 1;
					if (dataObject.has("is_limit"))
						shopModel.is_limit = dataObject.getInt("is_limit");
					else
						shopModel.is_limit = 0;
					if (dataObject.has("past_day"))
						shopModel.past_day = dataObject.getInt("past_day");
					if (dataObject.has("repertory"))
						shopModel.repertory = dataObject.getString("repertory");
					if (dataObject.has("score"))
						shopModel.score = dataObject.getString("score");
					else
						shopModel.score = "0";
					list.add(shopModel);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取首页广告
	 * 
	 * @param jsonString
	 * @return
	 */
	public MainAdsModel parseMainAdsAck(String jsonString) {
		// Reads an image entry whose data member must be an array. Only its first element is used
		// and later elements are ignored; an empty array makes getJSONObject(0) throw, so the
		// method returns null.
		MainAdsModel model = new MainAdsModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mErrer = jObj.getInt("error");
			if (model.mErrer == 0 && jObj.has("data")) {
				// Both id and path are optional inside that first element, and picUrl stays at its
				// initial value when path is missing.
				JSONObject dataObj = jObj.getJSONArray("data").getJSONObject(0);
				if (dataObj.has("id"))
					model.id = dataObj.getInt("id");
				if (dataObj.has("path"))
					model.picUrl = dataObj.getString("path");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取热词
	 * 
	 * @param jsonString
	 * @return
	 */
	public SearchHotKeyModel parseSearchHotkeyAck(String jsonString) {
		// Collects keywords in reply order and skips entries that have no key member, so hotList
		// can be shorter than the data array. For example, three entries of which one lacks key
		// give a list of two strings.
		SearchHotKeyModel model = new SearchHotKeyModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					JSONObject dataObj = dataArray.getJSONObject(i);
					if (dataObj.has("key")) {
						String key = dataObj.getString("key");
						list.add(key);
					}
				}
				// hotList is replaced only on success. It keeps its previous value when the error
				// code is non-zero or data is absent.
				model.hotList = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * Parses a paged shop list into BusinessesModel items. Name and subtitle come from name and
	 * sub_name, whereas parseAllShopAck and parseTuanShopAck read shop_name and shop_sub_name.
	 */
	public ShopListModel parseSearchShopByHotkeyAck(String jsonString) {
		ShopListModel model = new ShopListModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<BusinessesModel> list = new ArrayList<BusinessesModel>();
				for (int i = 0; i < size; i++) {
					JSONObject dataObj = dataArray.getJSONObject(i);
					BusinessesModel subModel = new BusinessesModel();
					if (dataObj.has("thumb"))
						subModel.picUrl = dataObj.getString("thumb");
					if (dataObj.has("id"))
						subModel.id = dataObj.getInt("id");
					if (dataObj.has("name"))
						subModel.shopName = dataObj.getString("name");

					// A missing is_group or is_order defaults to 1 and a missing grade to "0", so
					// these three fields are set on every row this method returns.
					if (dataObj.has("is_group"))
						subModel.is_tugou = dataObj.getInt("is_group");
					else
						subModel.is_tugou = 1;
					if (dataObj.has("sub_name"))
						subModel.sub_name = dataObj.getString("sub_name");
					if (dataObj.has("cate_name"))
						subModel.cate_name = dataObj.getString("cate_name");
					if (dataObj.has("addr_key"))
						subModel.addr_key = dataObj.getString("addr_key");
					// per_price is read as an int into pre, so it must be a number getInt accepts
					// or the whole list is discarded.
					if (dataObj.has("per_price"))
						subModel.pre = dataObj.getInt("per_price");
					if (dataObj.has("is_order"))
						subModel.is_order = dataObj.getInt("is_order");
					else
						subModel.is_order = 1;
					if (dataObj.has("grade"))
						subModel.grade = dataObj.getString("grade");
					else
						subModel.grade = "0";
					list.add(subModel);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取商品详情
	 * 
	 * @param jsonString
	 * @return
	 */
	public GoodsDetailsModel parseGoodsDetailsAck(String jsonString) {
		// Reads one product's detail record, where data is a single object rather than an array.
		// Every key is optional; among the top-level fields only is_limit gets a default (0), and
		// the rest keep their initial values when absent.
		GoodsDetailsModel model = new GoodsDetailsModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				// A reply whose data is an array instead of an object throws here and the method
				// returns null.
				JSONObject object = jObj.getJSONObject("data");
				if (object.has("id"))
					model.id = object.getInt("id");
				if (object.has("name"))
					model.name = object.getString("name");
				if (object.has("sub_name"))
					model.sub_name = object.getString("sub_name");
				if (object.has("price"))
					model.price = object.getDouble("price");
				if (object.has("old_price"))
					model.old_price = object.getDouble("old_price");
				if (object.has("thumb"))
					model.picUrl = object.getString("thumb");
				if (object.has("end_time"))
					model.end_time = object.getString("end_time");
				if (object.has("buy_num"))
					model.buy_num = object.getInt("buy_num");
				if (object.has("is_refund"))
					model.is_refund = object.getInt("is_refund");
				if (object.has("is_order"))
					model.is_order = object.getInt("is_order");
				if (object.has("is_fav"))
					model.is_fav = object.getInt("is_fav");
				if (object.has("shop_name"))
					model.shop_name = object.getString("shop_name");
				if (object.has("shop_address"))
					model.shop_address = object.getString("shop_address");
				if (object.has("shop_id"))
					model.shop_id = object.getInt("shop_id");
				if (object.has("repertory"))
					model.repertory = object.getInt("repertory");
				if (object.has("is_limit"))
					model.is_limit = object.getInt("is_limit");
				else
					model.is_limit = 0;
				if (object.has("shop_mobile"))
					model.phone = object.getString("shop_mobile");
				// Each pkg_list row becomes a TuangouRecommendModel with only name, num and price
				// filled; its id and flags stay at their initial values. itemList is assigned only
				// when pkg_list exists, and is not set to an empty list otherwise.
				if (object.has("pkg_list")) {
					JSONArray dataArray = object.getJSONArray("pkg_list");
					int size = dataArray.length();
					List<TuangouRecommendModel> list = new ArrayList<TuangouRecommendModel>();
					for (int i = 0; i < size; i++) {
						JSONObject dataObj = dataArray.getJSONObject(i);
						TuangouRecommendModel recommendModel = new TuangouRecommendModel();
						if (dataObj.has("name"))
							recommendModel.mDes = dataObj.getString("name");
						if (dataObj.has("num"))
							recommendModel.counts = dataObj.getString("num");
						if (dataObj.has("price"))
							recommendModel.price = dataObj.getDouble("price");
						list.add(recommendModel);
					}
					model.itemList = list;
				}
				// When grade_info is present it gives a ScoreModel whose seven fields each fall
				// back to "0". For example, {"avg_score":"4.5","counts":"2"} leaves score_1 to
				// score_5 at "0". Without grade_info, scoreModel is not set at all.
				if (object.has("grade_info")) {
					JSONObject scorInfo = object.getJSONObject("grade_info");
					ScoreModel sModel = new ScoreModel();
					if (scorInfo.has("avg_score"))
						sModel.avg_score = scorInfo.getString("avg_score");
					else
						sModel.avg_score = "0";
					if (scorInfo.has("counts"))
						sModel.counts = scorInfo.getString("counts");
					else
						sModel.counts = "0";
					if (scorInfo.has("score_1"))
						sModel.score_1 = scorInfo.getString("score_1");
					else
						sModel.score_1 = "0";
					if (scorInfo.has("score_2"))
						sModel.score_2 = scorInfo.getString("score_2");
					else
						sModel.score_2 = "0";
					if (scorInfo.has("score_3"))
						sModel.score_3 = scorInfo.getString("score_3");
					else
						sModel.score_3 = "0";
					if (scorInfo.has("score_4"))
						sModel.score_4 = scorInfo.getString("score_4");
					else
						sModel.score_4 = "0";
					if (scorInfo.has("score_5"))
						sModel.score_5 = scorInfo.getString("score_5");
					else
						sModel.score_5 = "0";
					model.scoreModel = sModel;
				}
				// The trailing descriptive fields are plain strings copied when present, with no
				// defaults.
				if (object.has("pkg_info"))
					model.pkg_info = object.getString("pkg_info");
				if (object.has("work_time"))
					model.work_time = object.getString("work_time");
				if (object.has("disable_time"))
					model.disable_time = object.getString("disable_time");
				if (object.has("rule"))
					model.rule = object.getString("rule");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 添加收藏和移除收藏
	 * 
	 * @param jsonString
	 * @return
	 */
	public CollectModel parseCollectAck(String jsonString) {
		// Reads the error code and, when it is 0 and data exists, the is_fav value from the data
		// object. With no is_fav key the flag keeps its initial value, so mError has to be checked
		// before is_fav is trusted.
		CollectModel model = new CollectModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error")) {
				model.mError = jObj.getInt("error");
			}
			if (model.mError == 0 && jObj.has("data")) {
				JSONObject object = jObj.getJSONObject("data");
				if (object.has("is_fav")) {
					model.is_fav = object.getInt("is_fav");
				}
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * Parses a list of picture paths into urlList, keeping reply order and skipping entries
	 * without path. A zero error code with no data key leaves urlList unset rather than empty.
	 */
	public AlbumModel parseAlbumAck(String jsonString) {
		AlbumModel model = new AlbumModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();

				List<String> list = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = dataArray.getJSONObject(i);
					if (obj.has("path")) {
						String url = obj.getString("path");
						list.add(url);
					}
				}
				model.urlList = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取商家详情
	 * 
	 * @param jsonString
	 * @return
	 */
	public ShopDetailsModel parseShopDetailsAck(String jsonString) {
		// Reads a shop's detail object. The model's id comes from shop_id rather than id.
		ShopDetailsModel model = new ShopDetailsModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONObject dataObj = jObj.getJSONObject("data");
				if (dataObj.has("shop_id"))
					model.id = dataObj.getInt("shop_id");
				if (dataObj.has("name"))
					model.name = dataObj.getString("name");
				if (dataObj.has("sub_name"))
					model.sub_name = dataObj.getString("sub_name");
				if (dataObj.has("thumb"))
					model.picUrl = dataObj.getString("thumb");
				if (dataObj.has("mobile"))
					model.mobile = dataObj.getString("mobile");
				if (dataObj.has("address"))
					model.address = dataObj.getString("address");
				if (dataObj.has("photo_num"))
					model.picCounts = dataObj.getInt("photo_num");
				// group_list rows fill TuangouRecommendModel with id, name, price, is_group,
				// buy_num and is_order. Unlike the product-list methods, absent flags here get no
				// defaults.
				if (dataObj.has("group_list")) {
					JSONArray array = dataObj.getJSONArray("group_list");
					List<TuangouRecommendModel> list = new ArrayList<TuangouRecommendModel>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						TuangouRecommendModel recommendModel = new TuangouRecommendModel();
						if (obj.has("id"))
							recommendModel.id = obj.getInt("id");
						if (obj.has("name"))
							recommendModel.mDes = obj.getString("name");
						if (obj.has("price"))
							recommendModel.price = obj.getDouble("price");
						if (obj.has("is_group"))
							recommendModel.is_group = obj.getInt("is_group");
						if (obj.has("buy_num"))
							recommendModel.buy_num = obj.getInt("buy_num");
						if (obj.has("is_order"))
							recommendModel.is_order = obj.getInt("is_order");
						list.add(recommendModel);
					}
					model.list = list;
				}
				// Handled exactly as grade_info in parseGoodsDetailsAck: each absent score key
				// becomes "0", and scoreModel stays unset when grade_info is missing.
				if (dataObj.has("grade_info")) {
					JSONObject scorInfo = dataObj.getJSONObject("grade_info");
					ScoreModel sModel = new ScoreModel();
					if (scorInfo.has("avg_score"))
						sModel.avg_score = scorInfo.getString("avg_score");
					else
						sModel.avg_score = "0";
					if (scorInfo.has("counts"))
						sModel.counts = scorInfo.getString("counts");
					else
						sModel.counts = "0";
					if (scorInfo.has("score_1"))
						sModel.score_1 = scorInfo.getString("score_1");
					else
						sModel.score_1 = "0";
					if (scorInfo.has("score_2"))
						sModel.score_2 = scorInfo.getString("score_2");
					else
						sModel.score_2 = "0";
					if (scorInfo.has("score_3"))
						sModel.score_3 = scorInfo.getString("score_3");
					else
						sModel.score_3 = "0";
					if (scorInfo.has("score_4"))
						sModel.score_4 = scorInfo.getString("score_4");
					else
						sModel.score_4 = "0";
					if (scorInfo.has("score_5"))
						sModel.score_5 = scorInfo.getString("score_5");
					else
						sModel.score_5 = "0";
					model.scoreModel = sModel;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取全部分类
	 * 
	 * @param jsonString
	 * @return
	 */
	public AllCategoryModel parseCategoryAck(String jsonString) {

		// Builds a two-level category tree: each data entry becomes a ClassModel carrying pid,
		// name, thumb and count, and its c_list, if present, supplies the second level.
		AllCategoryModel model = new AllCategoryModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<ClassModel> classList = new ArrayList<ClassModel>();
				for (int i = 0; i < size; i++) {
					JSONObject dataObj = dataArray.getJSONObject(i);
					ClassModel classModel = new ClassModel();
					if (dataObj.has("pid"))
						classModel.pid = dataObj.getInt("pid");
					if (dataObj.has("name"))
						classModel.name = dataObj.getString("name");
					if (dataObj.has("thumb"))
						classModel.url = dataObj.getString("thumb");
					if (dataObj.has("count"))
						classModel.count = dataObj.getInt("count");
					// Categories without c_list leave classModel.list at its initial value instead
					// of an empty list.
					if (dataObj.has("c_list")) {
						JSONArray array = dataObj.getJSONArray("c_list");
						int length = array.length();
						List<ClassContentModel> contentList = new ArrayList<ClassContentModel>();
						// One content model is created per category, outside the inner loop, so
						// all sub-items share it. For a c_list of three items the result is a
						// one-element list whose content model holds those three ContentItemModel
						// entries in reply order.
						ClassContentModel contentModel = new ClassContentModel();
						List<ContentItemModel> itemlist = new ArrayList<ContentItemModel>();
						for (int j = 0; j < length; j++) {
							ContentItemModel itemModel = new ContentItemModel();
							JSONObject obj = array.getJSONObject(j);
							if (obj.has("id"))
								itemModel.id = obj.getInt("id");
							if (obj.has("name"))
								itemModel.name = obj.getString("name");
							if (obj.has("count"))
								itemModel.count = obj.getInt("count");
							itemlist.add(itemModel);
						}
						contentModel.list = itemlist;
						contentList.add(contentModel);
						classModel.list = contentList;
					}
					classList.add(classModel);
				}
				model.list = classList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取主页顶部分类
	 * 
	 * @param jsonString
	 * @return
	 */
	public MainCategoryModel parseMainCategoryAck(String jsonString) {

		// Maps each data entry to a grid cell: pid becomes the item id, thumb the image address
		// and name the title. No page count is read for this reply.
		MainCategoryModel model = new MainCategoryModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<GridViewItem> list = new ArrayList<GridViewItem>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = dataArray.getJSONObject(i);
					GridViewItem item = new GridViewItem();
					if (obj.has("pid"))
						item.id = obj.getInt("pid");
					if (obj.has("thumb"))
						item.url = obj.getString("thumb");
					if (obj.has("name"))
						item.titleName = obj.getString("name");
					list.add(item);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取商家列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public AllShopModel parseAllShopAck(String jsonString) {

		// Parses a paged shop list using shop_name and shop_sub_name. Unlike
		// parseSearchShopByHotkeyAck, is_group has no default and is_order is not read at all, so
		// those fields keep their initial values; only grade falls back to "0".
		AllShopModel model = new AllShopModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<BusinessesModel> list = new ArrayList<BusinessesModel>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = dataArray.getJSONObject(i);
					BusinessesModel item = new BusinessesModel();
					if (obj.has("id"))
						item.id = obj.getInt("id");
					if (obj.has("thumb"))
						item.picUrl = obj.getString("thumb");
					if (obj.has("shop_name"))
						item.shopName = obj.getString("shop_name");
					if (obj.has("shop_sub_name"))
						item.sub_name = obj.getString("shop_sub_name");
					if (obj.has("addr_key"))
						item.addr_key = obj.getString("addr_key");
					if (obj.has("cate_name"))
						item.cate_name = obj.getString("cate_name");
					if (obj.has("per_price"))
						item.pre = obj.getInt("per_price");
					if (obj.has("is_group"))
						item.is_tugou = obj.getInt("is_group");
					if (obj.has("grade"))
						item.grade = obj.getString("grade");
					else
						item.grade = "0";
					list.add(item);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 我的-主页信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public MainModel parseMainInfoAck(String jsonString) {

		// Reads a single summary object from data: name as text, voucher_price as a double, three
		// counters as ints and score as text. Every key is optional and none has a default.
		MainModel model = new MainModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONObject obj = jObj.getJSONObject("data");
				if (obj.has("name"))
					model.name = obj.getString("name");
				if (obj.has("voucher_price"))
					model.voucher_price = obj.getDouble("voucher_price");
				if (obj.has("fav_num"))
					model.fav_num = obj.getInt("fav_num");
				if (obj.has("payment_num"))
					model.payment_num = obj.getInt("payment_num");
				if (obj.has("none_payment_num"))
					model.none_payment_num = obj.getInt("none_payment_num");
				if (obj.has("score"))
					model.mScore = obj.getString("score");

			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取已经支付的订单列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public YetPayModel parseYetPayListAck(String jsonString) {

		// Parses a paged order list into DingdanModel rows. Besides the fields shared with
		// parseWaitPayListAck, it reads is_grade, is_shared, goods_id, goods_description,
		// rank_price and rank_type.
		YetPayModel model = new YetPayModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray array = jObj.getJSONArray("data");
				int size = array.length();
				List<DingdanModel> list = new ArrayList<DingdanModel>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					DingdanModel dingdanModel = new DingdanModel();
					if (obj.has("id"))
						dingdanModel.id = obj.getInt("id");
					if (obj.has("thumb"))
						dingdanModel.imgUrl = obj.getString("thumb");
					if (obj.has("name"))
						dingdanModel.mName = obj.getString("name");
					if (obj.has("total_price"))
						dingdanModel.totlePrice = obj.getDouble("total_price");
					if (obj.has("pay_price"))
						dingdanModel.pre_price = obj.getDouble("pay_price");
					if (obj.has("num"))
						dingdanModel.count = obj.getInt("num");
					if (obj.has("is_used"))
						dingdanModel.is_used = obj.getInt("is_used");
					// is_limit, is_grade and is_shared all default to 0 when absent. goods_id and
					// rank_type have no default.
					if (obj.has("is_limit"))
						dingdanModel.is_limit = obj.getInt("is_limit");
					else
						dingdanModel.is_limit = 0;
					if (obj.has("is_grade"))
						dingdanModel.is_grade = obj.getInt("is_grade");
					else
						dingdanModel.is_grade = 0;
					if (obj.has("is_shared"))
						dingdanModel.is_shared = obj.getInt("is_shared");
					else
						dingdanModel.is_shared = 0;
					if (obj.has("goods_id"))
						dingdanModel.goodsId = obj.getInt("goods_id");
					if (obj.has("goods_description"))
						dingdanModel.goodsdescription = obj.getString("goods_description");
					if (obj.has("rank_price"))
						dingdanModel.rank_price = obj.getString("rank_price");
					if (obj.has("rank_type"))
						dingdanModel.rank_type = obj.getInt("rank_type");
					list.add(dingdanModel);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取未支付订单列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public WaitPayModel parseWaitPayListAck(String jsonString) {

		// Uses the same row mapping as parseYetPayListAck up to is_limit and stops there. Rows
		// from this method never set is_grade, is_shared, the goods fields or the rank fields, and
		// only is_limit has a default (0).
		WaitPayModel model = new WaitPayModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray array = jObj.getJSONArray("data");
				int size = array.length();
				List<DingdanModel> list = new ArrayList<DingdanModel>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					DingdanModel dingdanModel = new DingdanModel();
					if (obj.has("id"))
						dingdanModel.id = obj.getInt("id");
					if (obj.has("thumb"))
						dingdanModel.imgUrl = obj.getString("thumb");
					if (obj.has("name"))
						dingdanModel.mName = obj.getString("name");
					if (obj.has("total_price"))
						dingdanModel.totlePrice = obj.getDouble("total_price");
					if (obj.has("pay_price"))
						dingdanModel.pre_price = obj.getDouble("pay_price");
					if (obj.has("num"))
						dingdanModel.count = obj.getInt("num");
					if (obj.has("is_used"))
						dingdanModel.is_used = obj.getInt("is_used");
					if (obj.has("is_limit"))
						dingdanModel.is_limit = obj.getInt("is_limit");
					else
						dingdanModel.is_limit = 0;
					list.add(dingdanModel);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 删除订单
	 * 
	 * @param jsonString
	 * @return
	 */
	public DeleteOrderModel parseDeleteOrderAck(String jsonString) {

		// Only the error code is read and any data in the reply is ignored. Without an error key,
		// the model keeps its initial error value, which callers then read as the outcome.
		DeleteOrderModel model = new DeleteOrderModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");

		} catch (JSONException e) {
			e.printStackTrace();

			model = null;
		}
		return model;
	}

	/***
	 * 下订单
	 * 
	 * @param jsonString
	 * @return
	 */
	public OrdersModel parseOrderAck(String jsonString) {

		// On success reads the new order's id, its number as text and its price from the data
		// object. price is read with getInt here, unlike the double prices read elsewhere in this
		// class.
		OrdersModel model = new OrdersModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONObject obj = jObj.getJSONObject("data");
				if (obj.has("order_id"))
					model.order_id = obj.getInt("order_id");
				if (obj.has("order_number"))
					model.order_number = obj.getString("order_number");
				if (obj.has("price"))
					model.price = obj.getInt("price");

			}
		} catch (JSONException e) {
			e.printStackTrace();

			model = null;
		}
		return model;
	}

	/***
	 * 获取团购商家
	 * 
	 * @param jsonString
	 * @return
	 */
	public TuanShopModel parseTuanShopAck(String jsonString) {

		// Same mapping as parseAllShopAck key for key, including the lack of defaults for
		// is_group; only the returned model type differs, so the two usually change together.
		TuanShopModel model = new TuanShopModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<BusinessesModel> list = new ArrayList<BusinessesModel>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = dataArray.getJSONObject(i);
					BusinessesModel item = new BusinessesModel();
					if (obj.has("id"))
						item.id = obj.getInt("id");
					if (obj.has("thumb"))
						item.picUrl = obj.getString("thumb");
					if (obj.has("shop_name"))
						item.shopName = obj.getString("shop_name");
					if (obj.has("shop_sub_name"))
						item.sub_name = obj.getString("shop_sub_name");
					if (obj.has("addr_key"))
						item.addr_key = obj.getString("addr_key");
					if (obj.has("cate_name"))
						item.cate_name = obj.getString("cate_name");
					if (obj.has("per_price"))
						item.pre = obj.getInt("per_price");
					if (obj.has("is_group"))
						item.is_tugou = obj.getInt("is_group");
					if (obj.has("grade"))
						item.grade = obj.getString("grade");
					else
						item.grade = "0";
					list.add(item);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 预支付商品信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public NoPayOrderInfoModel parseNoPayOrderInfoAck(String jsonString) {

		// Reads a single order summary from data. Ids and flags are ints, prices are doubles, and
		// user_score, enable_crash, used_score and goods_number are kept as text. is_limit is the
		// only key given a default, 0.
		NoPayOrderInfoModel model = new NoPayOrderInfoModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONObject obj = jObj.getJSONObject("data");
				if (obj.has("is_refund"))
					model.is_refund = obj.getInt("is_refund");
				if (obj.has("is_order"))
					model.is_order = obj.getInt("is_order");
				if (obj.has("is_limit"))
					model.is_limit = obj.getInt("is_limit");
				else
					model.is_limit = 0;

				if (obj.has("goods_id"))
					model.goods_id = obj.getInt("goods_id");
				if (obj.has("goods_name"))
					model.goods_name = obj.getString("goods_name");
				if (obj.has("goods_sub_name"))
					model.goods_sub_name = obj.getString("goods_sub_name");
				if (obj.has("goods_thumb"))
					model.goods_thumb = obj.getString("goods_thumb");

				if (obj.has("order_id"))
					model.order_id = obj.getInt("order_id");
				if (obj.has("order_number"))
					model.order_number = obj.getString("order_number");
				if (obj.has("pay_price"))
					model.pay_price = obj.getDouble("pay_price");
				if (obj.has("use_voucher"))
					model.use_voucher = obj.getInt("use_voucher");
				if (obj.has("goods_price"))
					model.goods_price = obj.getDouble("goods_price");
				if (obj.has("voucher_price"))
					model.voucher_price = obj.getDouble("voucher_price");
				if (obj.has("user_score"))
					model.user_score = obj.getString("user_score");
				if (obj.has("enable_crash"))
					model.enable_crash = obj.getString("enable_crash");
				if (obj.has("used_score"))
					model.used_score = obj.getString("used_score");
				if (obj.has("goods_number"))
					model.goods_number = obj.getString("goods_number");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 代金券使用
	 * 
	 * @param jsonString
	 * @return
	 */
	public UseVoucherResultModel parseuseVouchdersAck(String jsonString) {

		// Only the error code is taken from this reply. Text that is not a JSON object still
		// returns null.
		UseVoucherResultModel model = new UseVoucherResultModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
		} catch (JSONException e) {
			e.printStackTrace();

			model = null;
		}
		return model;
	}

	/***
	 * 订单详情
	 * 
	 * @param jsonString
	 * @return
	 */
	public OrderDetailsModel parseorderDetailsAck(String jsonString) {

		// Reads one order's detail object. pkg_list rows take name, num and price, as the package
		// rows in parseGoodsDetailsAck do. The remaining keys are copied when present, and
		// is_limit defaults to 0.
		OrderDetailsModel model = new OrderDetailsModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONObject obj = jObj.getJSONObject("data");
				if (obj.has("pkg_list")) {
					JSONArray array = obj.getJSONArray("pkg_list");
					List<TuangouRecommendModel> list = new ArrayList<TuangouRecommendModel>();
					for (int i = 0; i < array.length(); i++) {

						JSONObject dataObj = array.getJSONObject(i);
						TuangouRecommendModel tuangoumodel = new TuangouRecommendModel();
						if (dataObj.has("name"))
							tuangoumodel.mDes = dataObj.getString("name");
						if (dataObj.has("num"))
							tuangoumodel.counts = dataObj.getString("num");
						if (dataObj.has("price"))
							tuangoumodel.price = dataObj.getDouble("price");

						list.add(tuangoumodel);
					}
					model.list = list;
				}
				if (obj.has("is_refund"))
					model.is_refund = obj.getInt("is_refund");
				if (obj.has("goods_sub_name"))
					model.goods_sub_name = obj.getString("goods_sub_name");
				if (obj.has("goods_name"))
					model.goods_name = obj.getString("goods_name");
				if (obj.has("thumb"))
					model.thumb = obj.getString("thumb");
				if (obj.has("coupon_status"))
					model.coupon_status = obj.getString("coupon_status");
				if (obj.has("coupon_date"))
					model.coupon_date = obj.getString("coupon_date");
				if (obj.has("coupon_pwd"))
					model.coupon_pwd = obj.getString("coupon_pwd");
				if (obj.has("is_payment"))
					model.is_payment = obj.getInt("is_payment");
				if (obj.has("payment_time"))
					model.payment_time = obj.getString("payment_time");
				if (obj.has("order_number"))
					model.order_number = obj.getString("order_number");
				if (obj.has("pay_price"))
					model.pay_price = obj.getDouble("pay_price");
				// voucher_price is read as an int here but as a double in parseNoPayOrderInfoAck
				// and parseMainInfoAck.
				if (obj.has("voucher_price"))
					model.voucher_price = obj.getInt("voucher_price");
				if (obj.has("total_price"))
					model.total_price = obj.getDouble("total_price");
				if (obj.has("order_id"))
					model.order_id = obj.getInt("order_id");
				
				if (obj.has("goods_id"))
					model.goods_id = obj.getInt("goods_id");
				
				if (obj.has("num"))
					model.num = obj.getString("num");
				if (obj.has("pkg_info"))
					model.pkg_info = obj.getString("pkg_info");
				
				if (obj.has("is_limit"))
					model.is_limit = obj.getInt("is_limit");
				else
					model.is_limit = 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();

			model = null;
		}
		return model;
	}

	/***
	 * 获取商品列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public ClassSearchResultModel parseSearchGoodsListAck(String jsonString) {

		// Paged product results, mapped into ShopInfoModel with the same keys and defaults as
		// parseMainRecommendAck, including deal_num for counts.
		ClassSearchResultModel model = new ClassSearchResultModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");

			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray array = jObj.getJSONArray("data");
				int size = array.length();
				List<ShopInfoModel> list = new ArrayList<ShopInfoModel>();
				for (int i = 0; i < size; i++) {
					ShopInfoModel shopModel = new ShopInfoModel();
					JSONObject dataObject = array.getJSONObject(i);

					if (dataObject.has("id"))
						shopModel.id = dataObject.getInt("id");
					if (dataObject.has("thumb"))
						shopModel.picUrl = dataObject.getString("thumb");
					if (dataObject.has("name"))
						shopModel.shopName = dataObject.getString("name");

					if (dataObject.has("sub_name"))
						shopModel.sub_name = dataObject.getString("sub_name");
					if (dataObject.has("price"))
						shopModel.price = dataObject.getDouble("price");
					if (dataObject.has("old_price"))
						shopModel.pre_price = dataObject.getDouble("old_price");
					if (dataObject.has("deal_num"))
						shopModel.counts = dataObject.getString("deal_num");
					if (dataObject.has("is_order"))
						shopModel.is_order = dataObject.getInt("is_order");
					else
						shopModel.is_order = 1;
					if (dataObject.has("is_group"))
						shopModel.is_tugou = dataObject.getInt("is_group");
					else
						shopModel.is_tugou = 1;
					if (dataObject.has("is_limit"))
						shopModel.is_limit = dataObject.getInt("is_limit");
					else
						shopModel.is_limit = 0;
					if (dataObject.has("past_day"))
						shopModel.past_day = dataObject.getInt("past_day");
					if (dataObject.has("repertory"))
						shopModel.repertory = dataObject.getString("repertory");
					if (dataObject.has("score"))
						shopModel.score = dataObject.getString("score");
					else
						shopModel.score = "0";
					list.add(shopModel);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 注册
	 * 
	 * @param jsonString
	 * @return
	 */
	public RegisterModel parseregisterAck(String jsonString) {

		// On success reads uid and reg_type as ints and open_id and token as text from the data
		// object. Without data these stay at their initial values even when the error code is 0.
		RegisterModel model = new RegisterModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONObject obj = jObj.getJSONObject("data");
				if (obj.has("uid"))
					model.uid = obj.getInt("uid");
				if (obj.has("open_id"))
					model.open_id = obj.getString("open_id");
				if (obj.has("reg_type"))
					model.reg_type = obj.getInt("reg_type");
				if (obj.has("token"))
					model.token = obj.getString("token");
			}
		} catch (JSONException e) {
			e.printStackTrace();

			model = null;
		}
		return model;
	}

	/***
	 * 登录
	 * 
	 * @param jsonString
	 * @return
	 */
	public LoginModel parseloginAck(String jsonString) {

		// Unlike parseLoginAck, this reads only the error code; no user details are extracted from
		// the reply.
		LoginModel model = new LoginModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
		} catch (JSONException e) {
			e.printStackTrace();

			model = null;
		}
		return model;
	}

	/***
	 * 更新
	 * 
	 * @param jsonString
	 * @return
	 */
	public CheckUpdateModel parseUpdateAck(String jsonString) {

		// The data object is read whatever the error code, so the version, phone, path and
		// description fields can be filled even when error is non-zero. phone goes into Number and
		// path into clienturl.
		CheckUpdateModel model = new CheckUpdateModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("data")) {
				JSONObject obj = jObj.getJSONObject("data");
				if (obj.has("version"))
					model.versionNo = obj.getString("version");
				if (obj.has("phone"))
					model.Number = obj.getString("phone");
				if (obj.has("path"))
					model.clienturl = obj.getString("path");
				if (obj.has("description"))
					model.description = obj.getString("description");
			}
		} catch (JSONException e) {
			e.printStackTrace();

			model = null;
		}
		return model;
	}

	/***
	 * 推荐套餐
	 * 
	 * @param jsonString
	 * @return
	 */
	public RecommendGoodsModel parserecommendgoodssAck(String jsonString) {

		// Reads a data array into TuangouRecommendModel rows with id, name, is_order, price and
		// old_price. No page count is read, and absent keys get no defaults.
		RecommendGoodsModel model = new RecommendGoodsModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray array = jObj.getJSONArray("data");
				List<TuangouRecommendModel> list = new ArrayList<TuangouRecommendModel>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject dataObj = array.getJSONObject(i);
					TuangouRecommendModel tuangoumodel = new TuangouRecommendModel();
					if (dataObj.has("id"))
						tuangoumodel.id = dataObj.getInt("id");
					if (dataObj.has("name"))
						tuangoumodel.mDes = dataObj.getString("name");
					if (dataObj.has("is_order"))
						tuangoumodel.is_order = dataObj.getInt("is_order");
					if (dataObj.has("price"))
						tuangoumodel.price = dataObj.getDouble("price");
					if (dataObj.has("old_price"))
						tuangoumodel.pre_price = dataObj.getDouble("old_price");
					list.add(tuangoumodel);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 推送
	 * 
	 * @param jsonString
	 * @return
	 */
	public PushStateModel parsePushstateAck(String jsonString) {

		// Like parseUpdateAck, this reads data regardless of the error code; is_open is the only
		// value taken from it.
		PushStateModel model = new PushStateModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("data")) {
				JSONObject obj = jObj.getJSONObject("data");
				if (obj.has("is_open"))
					model.is_open = obj.getInt("is_open");
			}
		} catch (JSONException e) {
			e.printStackTrace();

			model = null;
		}
		return model;
	}

	/***
	 * 获取开屏页广告
	 * 
	 * @param jsonString
	 * @return
	 */
	public WelcomModel parsewelcomAdsAck(String jsonString) {
		// Unlike parseMainAdsAck, data here is a single object rather than an array. A reply that
		// sends an array under data makes getJSONObject throw, and the method returns null.
		WelcomModel model = new WelcomModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mErrer = jObj.getInt("error");
			if (model.mErrer == 0 && jObj.has("data")) {
				JSONObject dataObj = jObj.getJSONObject("data");
				if (dataObj.has("id"))
					model.id = dataObj.getInt("id");
				if (dataObj.has("path"))
					model.picUrl = dataObj.getString("path");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取支付返回码
	 * 
	 * @param jsonString
	 * @return
	 */

	public PayResultModel parsepayresultAck(String jsonString) {
		// On success copies the result fields from the data object. payment_status, password and
		// rank_price are kept as text, goods_id, pwd_num and rank_type as ints, and the thumb
		// image goes into mUrl.
		PayResultModel model = new PayResultModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0 && jObj.has("data")) {
				JSONObject dataObj = jObj.getJSONObject("data");
				if (dataObj.has("goods_id"))
					model.goods_id = dataObj.getInt("goods_id");
				if (dataObj.has("goods_name"))
					model.goods_name = dataObj.getString("goods_name");
				if (dataObj.has("payment_status"))
					model.payment_status = dataObj.getString("payment_status");
				if (dataObj.has("password"))
					model.password = dataObj.getString("password");
				if (dataObj.has("pwd_num"))
					model.pwd_num = dataObj.getInt("pwd_num");
				if (dataObj.has("rank_price"))
					model.rank_price = dataObj.getString("rank_price");
				if (dataObj.has("rank_type"))
					model.rank_type = dataObj.getInt("rank_type");
				if (dataObj.has("thumb"))
					model.mUrl = dataObj.getString("thumb");

			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/***
	 * 获取抢购团
	 * 
	 * @param jsonString
	 * @return
	 */

	public FlashSaleModel parseLimitGoodsAck(String jsonString) {
		// Paged list mapped exactly as in parseMainRecommendAck, with the same defaults for
		// is_order, is_group, is_limit and score and the same use of deal_num.
		FlashSaleModel model = new FlashSaleModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (jObj.has("page_count"))
				model.totalCount = jObj.getInt("page_count");
			if (model.mError == 0 && jObj.has("data")) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<ShopInfoModel> list = new ArrayList<ShopInfoModel>();
				for (int i = 0; i < size; i++) {
					ShopInfoModel shopModel = new ShopInfoModel();
					JSONObject dataObject = dataArray.getJSONObject(i);

					if (dataObject.has("id"))
						shopModel.id = dataObject.getInt("id");
					if (dataObject.has("thumb"))
						shopModel.picUrl = dataObject.getString("thumb");
					if (dataObject.has("name"))
						shopModel.shopName = dataObject.getString("name");
					if (dataObject.has("sub_name"))
						shopModel.sub_name = dataObject.getString("sub_name");
					if (dataObject.has("price"))
						shopModel.price = dataObject.getDouble("price");
					if (dataObject.has("old_price"))
						shopModel.pre_price = dataObject.getDouble("old_price");
					if (dataObject.has("deal_num"))
						shopModel.counts = dataObject.getString("deal_num");
					if (dataObject.has("is_order"))
						shopModel.is_order = dataObject.getInt("is_order");
					else
						shopModel.is_order = 1;
					if (dataObject.has("is_group"))
						shopModel.is_tugou = dataObject.getInt("is_group");
					else
						shopModel.is_tugou = 1;
					if (dataObject.has("is_limit"))
						shopModel.is_limit = dataObject.getInt("is_limit");
					else
						shopModel.is_limit = 0;
					if (dataObject.has("past_day"))
						shopModel.past_day = dataObject.getInt("past_day");
					if (dataObject.has("repertory"))
						shopModel.repertory = dataObject.getString("repertory");
					if (dataObject.has("score"))
						shopModel.score = dataObject.getString("score");
					else
						shopModel.score = "0";
					list.add(shopModel);
				}
				model.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * When the error code is 0 the data array is mandatory, since it is read without has(). Each
	 * row's agent_id becomes aId and area_name becomes name, and the list is stored in mList.
	 */
	public AreaAckModel parseAreaListAck(String jsonString) {
		AreaAckModel model = new AreaAckModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			// A non-zero error code skips the list entirely, leaving mList at its initial value.
			if (model.mError == 0) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<AreaModel> list = new ArrayList<AreaModel>();
				for (int i = 0; i < size; i++) {
					JSONObject dataObj = dataArray.getJSONObject(i);
					AreaModel aModel = new AreaModel();
					if (dataObj.has("agent_id"))
						aModel.aId = dataObj.getInt("agent_id");
					if (dataObj.has("area_name"))
						aModel.name = dataObj.getString("area_name");
					list.add(aModel);
				}
				model.mList = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * Every value, including id and uid, is read as text: rule goes to mName, score to mScore and
	 * create_time to mTime. As in parseAreaListAck, data is mandatory once the error code is 0.
	 */
	public IntegralResultModel parseIntegralListAck(String jsonString) {
		IntegralResultModel model = new IntegralResultModel();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			if (jObj.has("error"))
				model.mError = jObj.getInt("error");
			if (model.mError == 0) {
				JSONArray dataArray = jObj.getJSONArray("data");
				int size = dataArray.length();
				List<IntegralModel> list = new ArrayList<IntegralModel>();
				for (int i = 0; i < size; i++) {
					// Entries missing any of these keys are still added, with the missing fields
					// left at their initial values, so the list length always matches the data
					// array.
					JSONObject obj = dataArray.getJSONObject(i);
					IntegralModel cModel = new IntegralModel();
					if (obj.has("id"))
						cModel.id = obj.getString("id");
					if (obj.has("uid"))
						cModel.uid = obj.getString("uid");
					if (obj.has("rule"))
						cModel.mName = obj.getString("rule");
					if (obj.has("score"))
						cModel.mScore = obj.getString("score");
					if (obj.has("create_time"))
						cModel.mTime = obj.getString("create_time");
					list.add(cModel);
				}
				model.mList = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}
}

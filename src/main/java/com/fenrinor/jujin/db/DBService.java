/*
 * Caches server data in local SQLite tables through JujinSQLiteOpenHelper. Each list or
 * single-item cache has a save method, a read method and a private delete. The save method clears
 * the table when its matching read finds rows and then inserts the new set, and the read method
 * rebuilds model objects from every row. Order details and pay results are instead stored per
 * order id, and deleteAllData empties all eight tables. Callers normally share one instance from
 * getInstence.
 */
package com.fenrinor.jujin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenrinor.jujin.model.BusinessesModel;
import com.fenrinor.jujin.model.DingdanModel;
import com.fenrinor.jujin.model.GridViewItem;
import com.fenrinor.jujin.model.MainAdsModel;
import com.fenrinor.jujin.model.PayResultModel;
import com.fenrinor.jujin.model.ShopInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */
public class DBService {
	/**
	 * This single helper serves every query; each method asks it for a database instead of keeping
	 * one open.
	 */
	private JujinSQLiteOpenHelper openHelper;
	/**
	 * Lazily created shared instance returned by getInstence.
	 */
	private static DBService dbservice;

	/**
	 * The constructor is public, so callers may also build separate instances, each with its own
	 * helper.
	 */
	public DBService(Context context) {
		openHelper = new JujinSQLiteOpenHelper(context);
	}

	/**
	 * Builds the instance on the first call using the application context, so it holds no
	 * Activity; later calls ignore their argument and return the same object.
	 */
	public static DBService getInstence(Context context) {
		if (dbservice == null) {
			dbservice = new DBService(context.getApplicationContext());
		}
		return dbservice;
	}

	/**
	 * 保存首页Ads数据
	 * 
	 * @param model
	 */
	public void saveAdsData(MainAdsModel model) {
		// The table holds a single ad; any existing row is removed before the new one is inserted.
		if (getAdsData() != null) {
			deleteAdsData();
		}
		// A null model throws at the first put, after the old row has already been deleted.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("adsUrl", model.picUrl);
		values.put("adsid", model.id);
		db.insert("adsTable", null, values);
	}

	/**
	 * 删除缓存的数据
	 */
	private void deleteAdsData() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete("adsTable", null, null);
	}

	/**
	 * 获取首页Ads数据集
	 */
	public MainAdsModel getAdsData() {
		// Stays null when the table is empty; with several rows, the loop keeps only the last one
		// read.
		MainAdsModel model = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			c = db.rawQuery("select * from adsTable", null);
			if (c != null) {
				while (c.moveToNext()) {
					model = new MainAdsModel();
					// getColumnIndex returns -1 for a column the table lacks, and reading index -1
					// throws.
					model.id = c.getInt(c.getColumnIndex("adsid"));
					model.picUrl = c.getString(c.getColumnIndex("adsUrl"));
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return model;
	}

	/**
	 * 保存首页的类数据
	 * 
	 * @param list
	 */
	public void saveCategoryData(List<GridViewItem> list) {
		// Reads the full table only to learn whether rows exist; an empty table skips the delete,
		// so either way the new list fully replaces the old one. Rows are inserted one by one
		// outside a transaction, so an exception part way through leaves only the earlier rows
		// stored.
		if (getCateGoryData().size() > 0) {
			deleteCateGoryData();
		}
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// An empty list leaves the cache empty.
		for (int i = 0; i < list.size(); i++) {
			GridViewItem model = list.get(i);
			ContentValues values = new ContentValues();
			values.put("mName", model.titleName);
			values.put("id", model.id);
			values.put("mUrl", model.url);
			db.insert("cateGoryTable", null, values);
		}
	}

	/**
	 * 删除缓存的数据
	 */
	private void deleteCateGoryData() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete("cateGoryTable", null, null);
	}

	/**
	 * 获取首页的类数据集
	 */
	public List<GridViewItem> getCateGoryData() {
		List<GridViewItem> list = new ArrayList<GridViewItem>();
		Cursor c = null;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			// The database is opened writable even for reading; getWritableDatabase also creates
			// or upgrades the database on first use.
			c = db.rawQuery("select * from cateGoryTable", null);
			if (c != null) {
				while (c.moveToNext()) {
					GridViewItem model = new GridViewItem();
					model.id = c.getInt(c.getColumnIndex("id"));
					model.url = c.getString(c.getColumnIndex("mUrl"));
					model.titleName = c.getString(c.getColumnIndex("mName"));
					list.add(model);
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * 保存商品数据
	 * 
	 * @param list
	 */
	public void saveGoodsData(List<ShopInfoModel> list) {
		if (getGoodsData().size() > 0) {
			deleteGoodsData();
		}
		SQLiteDatabase db = openHelper.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			ShopInfoModel model = list.get(i);
			ContentValues values = new ContentValues();
			values.put("shopName", model.shopName);
			values.put("id", model.id);
			values.put("picUrl", model.picUrl);
			values.put("is_order", model.is_order);
			values.put("is_tugou", model.is_tugou);
			// Prices are stored as doubles and read back in getGoodsData through getString and
			// Double.parseDouble.
			values.put("price", model.price);
			values.put("pre_price", model.pre_price);
			values.put("counts", model.counts);
			values.put("sub_name", model.sub_name);
			values.put("addr_key", model.addr_key);
			values.put("cate_name", model.cate_name);
			values.put("pre", model.pre);
			db.insert("goodsTable", null, values);
		}
	}

	/**
	 * 获取商品数集
	 */
	public List<ShopInfoModel> getGoodsData() {
		List<ShopInfoModel> list = new ArrayList<ShopInfoModel>();
		Cursor c = null;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			c = db.rawQuery("select * from goodsTable", null);
			if (c != null) {
				while (c.moveToNext()) {
					ShopInfoModel model = new ShopInfoModel();
					model.id = c.getInt(c.getColumnIndex("id"));
					model.addr_key = c.getString(c.getColumnIndex("addr_key"));
					model.cate_name = c.getString(c
							.getColumnIndex("cate_name"));
					model.counts = c.getString(c.getColumnIndex("counts"));
					model.is_order = c.getInt(c.getColumnIndex("is_order"));
					model.is_tugou = c.getInt(c.getColumnIndex("is_tugou"));
					model.picUrl = c.getString(c.getColumnIndex("picUrl"));
					// Numeric columns come back as text and are parsed. A value that is not a
					// number makes Double.parseDouble throw, and the finally block still closes
					// the cursor.
					model.pre = Double.parseDouble(c.getString(c
							.getColumnIndex("pre")));
					model.pre_price = Double.parseDouble(c.getString(c
							.getColumnIndex("pre_price")));
					model.price = Double.parseDouble(c.getString(c
							.getColumnIndex("price")));
					model.shopName = c.getString(c.getColumnIndex("shopName"));
					model.sub_name = c.getString(c.getColumnIndex("sub_name"));
					list.add(model);
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * 删除商品数据
	 */
	private void deleteGoodsData() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete("goodsTable", null, null);
	}

	/**
	 * 保存团购商家数据
	 * 
	 * @param list
	 */
	public void saveTuanShopData(List<BusinessesModel> list) {
		// Uses the same clear-then-insert replacement as the other list caches, for group-buy
		// shops and without price columns.
		if (getTuanShopData().size() > 0) {
			deletetuanShopData();
		}
		SQLiteDatabase db = openHelper.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			BusinessesModel model = list.get(i);
			ContentValues values = new ContentValues();
			values.put("shopName", model.shopName);
			values.put("id", model.id);
			values.put("picUrl", model.picUrl);
			values.put("is_order", model.is_order);
			values.put("is_tugou", model.is_tugou);
			values.put("counts", model.counts);
			values.put("sub_name", model.sub_name);
			values.put("addr_key", model.addr_key);
			values.put("cate_name", model.cate_name);
			values.put("pre", model.pre);
			db.insert("tuanShopTable", null, values);
		}
	}

	/**
	 * 删除缓存的数据
	 */
	private void deletetuanShopData() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete("tuanShopTable", null, null);
	}

	/**
	 * 获取团购商家数据集
	 */
	public List<BusinessesModel> getTuanShopData() {
		List<BusinessesModel> list = new ArrayList<BusinessesModel>();
		Cursor c = null;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			c = db.rawQuery("select * from tuanShopTable", null);
			if (c != null) {
				while (c.moveToNext()) {
					BusinessesModel model = new BusinessesModel();
					model.id = c.getInt(c.getColumnIndex("id"));
					model.addr_key = c.getString(c.getColumnIndex("addr_key"));
					model.cate_name = c.getString(c
							.getColumnIndex("cate_name"));
					// For shops, counts and pre are read as ints, while getGoodsData reads counts
					// as a string and pre as a parsed double.
					model.counts = c.getInt(c.getColumnIndex("counts"));
					model.is_order = c.getInt(c.getColumnIndex("is_order"));
					model.is_tugou = c.getInt(c.getColumnIndex("is_tugou"));
					model.picUrl = c.getString(c.getColumnIndex("picUrl"));
					model.pre = c.getInt(c.getColumnIndex("pre"));
					model.shopName = c.getString(c.getColumnIndex("shopName"));
					model.sub_name = c.getString(c.getColumnIndex("sub_name"));
					list.add(model);
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * 保存全部商家数据
	 * 
	 * @param list
	 */
	public void saveAllShopData(List<BusinessesModel> list) {
		// Uses the same scheme as saveTuanShopData, writing the same columns into allShopTable, so
		// the two shop lists are cached separately.
		if (getAllShopData().size() > 0) {
			deleteAllShopData();
		}
		SQLiteDatabase db = openHelper.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			BusinessesModel model = list.get(i);
			ContentValues values = new ContentValues();
			values.put("shopName", model.shopName);
			values.put("id", model.id);
			values.put("picUrl", model.picUrl);
			values.put("is_order", model.is_order);
			values.put("is_tugou", model.is_tugou);
			values.put("counts", model.counts);
			values.put("sub_name", model.sub_name);
			values.put("addr_key", model.addr_key);
			values.put("cate_name", model.cate_name);
			values.put("pre", model.pre);
			db.insert("allShopTable", null, values);
		}
	}

	/**
	 * 删除缓存的数据
	 */
	private void deleteAllShopData() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete("allShopTable", null, null);
	}

	/**
	 * 获取全部商家数据集
	 */
	public List<BusinessesModel> getAllShopData() {
		List<BusinessesModel> list = new ArrayList<BusinessesModel>();
		Cursor c = null;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			c = db.rawQuery("select * from allShopTable", null);
			if (c != null) {
				while (c.moveToNext()) {
					BusinessesModel model = new BusinessesModel();
					model.id = c.getInt(c.getColumnIndex("id"));
					model.addr_key = c.getString(c.getColumnIndex("addr_key"));
					model.cate_name = c.getString(c
							.getColumnIndex("cate_name"));
					model.counts = c.getInt(c.getColumnIndex("counts"));
					model.is_order = c.getInt(c.getColumnIndex("is_order"));
					model.is_tugou = c.getInt(c.getColumnIndex("is_tugou"));
					model.picUrl = c.getString(c.getColumnIndex("picUrl"));
					model.pre = c.getInt(c.getColumnIndex("pre"));
					model.shopName = c.getString(c.getColumnIndex("shopName"));
					model.sub_name = c.getString(c.getColumnIndex("sub_name"));
					list.add(model);
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * 保存买到的订单
	 * 
	 * @param list
	 */
	public void saveYetPay(List<DingdanModel> list) {
		// Purchased orders are replaced as a whole, like the other list caches.
		if (getYetPayData().size() > 0) {
			deleteYetPayData();
		}
		SQLiteDatabase db = openHelper.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			DingdanModel model = list.get(i);
			ContentValues values = new ContentValues();
			values.put("mName", model.mName);
			values.put("id", model.id);
			// The model's imgUrl is stored in the picUrl column, and getYetPayData reads it back
			// from there.
			values.put("picUrl", model.imgUrl);
			values.put("totlePrice", model.totlePrice);
			values.put("pre_price", model.pre_price);
			values.put("count", model.count);
			values.put("is_used", model.is_used);
			db.insert("yetPayTable", null, values);
		}
	}

	/**
	 * 删除缓存的数据
	 */
	private void deleteYetPayData() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete("yetPayTable", null, null);
	}

	/**
	 * 获取已购买数据集
	 */
	public List<DingdanModel> getYetPayData() {
		List<DingdanModel> list = new ArrayList<DingdanModel>();
		Cursor c = null;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			c = db.rawQuery("select * from yetPayTable", null);
			if (c != null) {
				while (c.moveToNext()) {
					DingdanModel model = new DingdanModel();
					model.id = c.getInt(c.getColumnIndex("id"));
					model.count = c.getInt(c.getColumnIndex("count"));
					model.imgUrl = c.getString(c.getColumnIndex("picUrl"));
					model.is_used = c.getInt(c.getColumnIndex("is_used"));
					model.mName = c.getString(c.getColumnIndex("mName"));
					model.pre_price = Double.parseDouble(c.getString(c
							.getColumnIndex("pre_price")));
					// A NULL column comes back from getString as null, which makes parseDouble
					// throw.
					model.totlePrice = Double.parseDouble(c.getString(c
							.getColumnIndex("totlePrice")));
					list.add(model);
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * 保存买到的订单的明细
	 * 
	 * @param id
	 * @param content
	 */
	public void saveOrderDetails(int id, String content) {
		// Writes once per order id: if details already exist for this id, the new content is
		// dropped rather than updated. TextUtils.isEmpty treats both a missing row and empty
		// stored content as absent.
		String json = findOrderdetailsById(id);
		if (TextUtils.isEmpty(json)) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("orderId", id);
			db.insert("orderdetails", null, values);
		}
	}

	/**
	 * 保存支付结果
	 * 
	 * @param model
	 * @param orderid
	 */
	public void savePayResult(PayResultModel model, int orderid) {
		// There is no duplicate check: saving twice for one orderid adds two rows, and
		// findPayResultById returns only the first row the query yields.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mName", model.goods_name);
		values.put("orderid", orderid);
		values.put("password", model.password);
		db.insert("payresult", null, values);
	}

	/**
	 * 获取订单详细信息
	 * 
	 * @param id
	 */
	public String findOrderdetailsById(int id) {
		String result = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();
			// The id is bound as a query argument rather than concatenated into the SQL.
			c = db.rawQuery("select * from orderdetails where orderId = ?",
					new String[] { String.valueOf(id) });
			// Returns null when no row matches, and saveOrderDetails relies on that to decide
			// whether to insert.
			if (c.moveToFirst()) {
				result = c.getString(c.getColumnIndex("content"));
			}
		} finally {
			if (c != null)
				c.close();
		}

		return result;
	}

	/**
	 * 获取支付结果
	 * 
	 * @param id
	 */
	public PayResultModel findPayResultById(int id) {
		PayResultModel model = null;
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from payresult where orderid = ?",
				new String[] { String.valueOf(id) });
		// A null result means no payment was saved for this order; only goods_name and password
		// are filled in.
		if (c.moveToFirst()) {
			model = new PayResultModel();
			model.goods_name = c.getString(c.getColumnIndex("mName"));
			model.password = c.getString(c.getColumnIndex("password"));
		}
		c.close();
		return model;
	}

	/**
	 * These private cleaners are called only from deleteAllData, and no other method here removes
	 * per-order rows.
	 */
	private void deleteorderdetailsData() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete("orderdetails", null, null);
	}

	private void deletepayresultData() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete("payresult", null, null);
	}

	/**
	 * 删除所有的缓存
	 */
	public void deleteAllData() {
		// Empties all eight cache tables, including the per-order details and pay results, and
		// leaves the tables themselves in place.
		deleteAdsData();
		deleteAllShopData();
		deleteCateGoryData();
		deleteGoodsData();
		deletetuanShopData();
		deleteYetPayData();
		deletepayresultData();
		deleteorderdetailsData();
	}

}

/*
 * Plain holder for one item's detail fields, including shop data, double prices, a ScoreModel and
 * a TuangouRecommendModel list.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class GoodsDetailsModel {
	public String picUrl;
	public String name;
	public String shop_address;
	public String sub_name;
	public String shop_name;
	public double price;
	public int shop_id;
	public int repertory;
	public String end_time;
	public String rule;
	public int id;
	public String work_time;
	/**
	 * Same element type as OrderDetailsModel.list and ShopDetailsModel.list.
	 */
	public List<TuangouRecommendModel> itemList;
	public String phone;
	public int mError;
	public int buy_num;
	public int is_fav;
	public double old_price;
	public String pkg_info;
	public int is_refund;
	public int is_order;
	/**
	 * Nested object that stays null until assigned, so code reading it must handle its absence.
	 */
	public ScoreModel scoreModel;
	public int is_limit;
	public String disable_time;
}

/*
 * Plain holder for order details; goods_price and num are Strings, total_price and pay_price are
 * doubles, and voucher_price is an int.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class OrderDetailsModel {
	public int order_id;
	public String goods_name;
	public String payment_time;
	public String coupon_status;
	public String goods_sub_name;
	public String coupon_date;
	public String goods_price;
	public int goods_id;
	public double total_price;
	public int is_limit;
	public int is_refund;
	/**
	 * Same element type as GoodsDetailsModel.itemList.
	 */
	public List<TuangouRecommendModel> list;
	public String thumb;
	public double pay_price;
	public String pkg_info;
	public String num;
	public int is_payment;
	public String coupon_pwd;
	public int voucher_price;
	public int mError;
	public String order_number;
}

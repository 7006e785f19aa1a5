/*
 * Plain holder for order and goods fields; values such as goods_number and used_score are Strings,
 * while the prices are doubles.
 */
package com.fenrinor.jujin.model;

public class NoPayOrderInfoModel {
	public String enable_crash;
	public String goods_number;
	public int goods_id;
	public String goods_name;
	public String goods_sub_name;
	public String used_score;
	public String goods_thumb;
	public int use_voucher;
	public int mError;
	public int order_id;
	public int is_limit;
	public int is_refund;
	public int is_order;
	public double voucher_price;
	public String order_number;
	public double pay_price;
	public double goods_price;
	public String user_score;
}

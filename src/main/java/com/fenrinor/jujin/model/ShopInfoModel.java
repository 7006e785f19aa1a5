/*
 * Element type of several list holders; counts, repertory and score are Strings, while price,
 * pre_price and pre are doubles.
 */
package com.fenrinor.jujin.model;

public class ShopInfoModel {
	public String sub_name;
	public double price;
	public int past_day;
	public String picUrl;
	public double pre_price;
	public String addr_key;
	public int id;
	public String cate_name;
	public String counts;
	public int is_tugou;
	public int is_order;
	public double pre;
	public String repertory;
	public String shopName;
	public String score;
	public int is_limit;
}

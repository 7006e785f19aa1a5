/*
 * Element type of the lists in AllShopModel, ShopListModel and TuanShopModel; fields stay null or
 * zero until assigned.
 */
package com.fenrinor.jujin.model;

public class BusinessesModel {
	public String sub_name;
	public String shopName;
	public int is_tugou;
	public String picUrl;
	public int pre;
	public int counts;
	public String addr_key;
	public int id;
	public String grade;
	public String cate_name;
	public int is_order;
}

/*
 * Element type shared by several lists; counts and mDes are Strings, and both prices are doubles.
 */
package com.fenrinor.jujin.model;

/**
 * 团购商品
 * 
 */
public class TuangouRecommendModel {
	public double pre_price;
	public String counts;
	public int id;
	public int is_group;
	public int buy_num;
	public int is_order;
	public String mDes;
	public double price;
}

/*
 * Plain holder for shop fields, a picCounts total, a ScoreModel and a TuangouRecommendModel list,
 * plus mError.
 */
package com.fenrinor.jujin.model;

import java.util.List;

/**
 * 商户详情
 * 
 */
public class ShopDetailsModel {
	public int mError;
	public int picCounts;
	public String name;
	public String sub_name;
	public String picUrl;
	public String address;
	public int id;
	public String mobile;
	public List<TuangouRecommendModel> list;
	public ScoreModel scoreModel;
}

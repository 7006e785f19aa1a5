/*
 * Pairs an int mError with a list of TuangouRecommendModel entries.
 */
package com.fenrinor.jujin.model;

import java.util.List;

/**
 * 商品的相关推荐
 * 
 */
public class RecommendGoodsModel {
	public List<TuangouRecommendModel> list;
	public int mError;
}

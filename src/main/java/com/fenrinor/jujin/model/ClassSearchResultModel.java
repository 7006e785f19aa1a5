/*
 * Holds a list of ShopInfoModel entries together with totalCount and mError.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class ClassSearchResultModel {
	public List<ShopInfoModel> list;
	public int totalCount;
	public int mError;
}

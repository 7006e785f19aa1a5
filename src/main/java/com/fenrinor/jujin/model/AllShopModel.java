/*
 * Holds totalCount, a BusinessesModel list and mError, the same fields as ShopListModel and
 * TuanShopModel.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class AllShopModel {
	public int totalCount;
	public List<BusinessesModel> list;
	public int mError;
}

/*
 * Holds totalCount, a BusinessesModel list and mError.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class ShopListModel {
	public int totalCount;
	public List<BusinessesModel> list;
	public int mError;
}

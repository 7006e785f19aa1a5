/*
 * Holds totalCount, a ShopInfoModel list and mError, like GoodsListModel.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class FlashSaleModel {
	public int totalCount;
	public List<ShopInfoModel> list;
	public int mError;
}

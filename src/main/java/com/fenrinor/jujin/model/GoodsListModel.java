/*
 * Holds totalCount, a ShopInfoModel list and mError, the same fields as FlashSaleModel and
 * MineCollectGoodsModel.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class GoodsListModel {
	public int totalCount;
	public List<ShopInfoModel> list;
	public int mError;
}

/*
 * Holds totalCount, a ShopInfoModel list and mError.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class MineCollectGoodsModel {
	public int totalCount;
	public List<ShopInfoModel> list;
	public int mError;
}

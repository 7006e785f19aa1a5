/*
 * Holds totalCount, mError and a list of VouchersModel entries.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class VouchersInfoModel {
	public int totalCount;
	public int mError;
	public List<VouchersModel> list;

}

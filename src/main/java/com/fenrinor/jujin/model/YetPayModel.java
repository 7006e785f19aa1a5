/*
 * Has the same fields as WaitPayModel: mError, totalCount and a DingdanModel list.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class YetPayModel {
	public int mError;
	public int totalCount;
	public List<DingdanModel> list;
}

/*
 * Holds mError, totalCount and a list of DingdanModel entries.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class WaitPayModel {
	public int mError;
	public List<DingdanModel> list;
	public int totalCount;
}

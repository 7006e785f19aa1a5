/*
 * Pairs an int mError with a list of IntegralModel entries.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class IntegralResultModel {
	public int mError;
	public List<IntegralModel> mList;
}

/*
 * Pairs an int mError with a list of GridViewItem entries.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class MainCategoryModel {
	public List<GridViewItem> list;
	public int mError;
}

/*
 * Plain holder that pairs an int mError with a list of ClassModel entries.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class AllCategoryModel {
	public int mError;
	public List<ClassModel> list;
}

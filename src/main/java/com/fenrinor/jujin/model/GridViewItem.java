/*
 * Element of MainCategoryModel's list, with titleName, id, url and an int iconId.
 */
package com.fenrinor.jujin.model;

public class GridViewItem {

	public String titleName;

	public int id;

	public String url;
	public int iconId;

}

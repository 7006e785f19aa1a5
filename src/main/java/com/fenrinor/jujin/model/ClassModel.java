/*
 * Element of AllCategoryModel's list, holding name, url, pid, count and a nested list of
 * ClassContentModel.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class ClassModel {
	public String name;
	public String url;
	public int pid;
	public List<ClassContentModel> list;
	public int count;
}

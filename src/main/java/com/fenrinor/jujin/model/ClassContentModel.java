/*
 * Wraps a list of ContentItemModel entries, and ClassModel in turn holds a list of these wrappers.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class ClassContentModel {
	public List<ContentItemModel> list;
}

/*
 * Innermost element of ClassContentModel's list, with a name, an id and a count.
 */
package com.fenrinor.jujin.model;

public class ContentItemModel {
	public String name;

	public int id;

	public int count;
}

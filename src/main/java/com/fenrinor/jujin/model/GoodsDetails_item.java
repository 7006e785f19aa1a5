/*
 * Plain holder for a name, a num kept as a String, an id and a double price.
 */
package com.fenrinor.jujin.model;

public class GoodsDetails_item {
	public String name;

	public String num;

	public int id;
	public double price;
}

/*
 * Plain holder for a name and an int id.
 */
package com.fenrinor.jujin.model;

/**
 * 排序
 * 
 */
public class SortModel {
	public String name;
	public int id;

}

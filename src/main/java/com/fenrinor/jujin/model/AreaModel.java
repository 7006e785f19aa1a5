/*
 * Plain holder for a name string and an int aId.
 */
package com.fenrinor.jujin.model;

public class AreaModel {
	public String name;
	public int aId;
}

/*
 * Plain holder for two int fields, is_fav and mError, both zero by default.
 */
package com.fenrinor.jujin.model;

public class CollectModel {
	public int is_fav;
	public int mError;
}

/*
 * Plain holder for two ints, mError and id, both zero by default.
 */
package com.fenrinor.jujin.model;

public class DeleteOrderModel {
	public int mError;
	public int id;
}

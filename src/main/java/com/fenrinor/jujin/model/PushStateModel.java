/*
 * Plain holder for two ints, is_open and mError.
 */
package com.fenrinor.jujin.model;

public class PushStateModel {
	public int is_open;
	public int mError;
}

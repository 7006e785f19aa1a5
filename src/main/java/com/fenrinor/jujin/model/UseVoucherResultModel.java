/*
 * Carries only an int mError, which defaults to zero.
 */
package com.fenrinor.jujin.model;

/**
 * 使用代金卷的返回信息
 * 
 */
public class UseVoucherResultModel {
	public int mError;
}

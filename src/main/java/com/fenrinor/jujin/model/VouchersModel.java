/*
 * Plain holder for voucher fields; isOverdue is a boolean, while mOverdue and past_due are
 * separate ints.
 */
package com.fenrinor.jujin.model;

public class VouchersModel {
	public String picture;
	public String mDes;
	public String expireTime;
	public String password;
	public String mName;
	public boolean isOverdue;
	public int mOverdue;
	public int vid;
	public int past_due;
	public String is_used;
	public int mCash;
}

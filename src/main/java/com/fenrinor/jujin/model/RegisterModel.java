/*
 * Plain holder for mError, uid, open_id, token and reg_type.
 */
package com.fenrinor.jujin.model;

public class RegisterModel {
	public int mError;
	public int uid;
	public String open_id;
	public String token;
	public int reg_type;
}

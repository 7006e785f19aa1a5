/*
 * Plain holder for nickName, device fields, openID and reg_type; isSave starts as false.
 */
package com.fenrinor.jujin.model;

public class InfoModel {
	public String nickName;

	public int device_type;

	public String diviceId;

	public String openID;
	public boolean isSave = false;
	public int reg_type;
}

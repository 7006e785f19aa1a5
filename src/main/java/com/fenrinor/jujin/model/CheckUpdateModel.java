/*
 * Plain holder for the versionNo, description, clienturl and Number strings and an int mError.
 */
package com.fenrinor.jujin.model;

public class CheckUpdateModel {

	public String versionNo;
	public String description;
	public int mError;
	public String clienturl;
	public String Number;

}

/*
 * Element of IntegralResultModel's list; every field, including id and mScore, is a String.
 */
package com.fenrinor.jujin.model;

public class IntegralModel {
	public String mName;
	public String id;
	public String mScore;
	public String mTime;
	public String uid;
}

/*
 * Holds an id and a picUrl; its int field is named mErrer, as in MainAdsModel.
 */
package com.fenrinor.jujin.model;

//闪屏
public class WelcomModel {
	public int id;
	public String picUrl;
	public int mErrer;
}

/*
 * Holds picUrl and id; its int field is named mErrer, as in WelcomModel.
 */
package com.fenrinor.jujin.model;

public class MainAdsModel {
	public int mErrer;
	public String picUrl;
	public int id;
}

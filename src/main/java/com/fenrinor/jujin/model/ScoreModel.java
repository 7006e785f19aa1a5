/*
 * Holds score_1 to score_5, counts and avg_score, all as Strings; GoodsDetailsModel and
 * ShopDetailsModel nest it.
 */
package com.fenrinor.jujin.model;

public class ScoreModel {
	public String score_5;
	public String score_4;
	public String score_1;
	public String score_3;
	public String score_2;
	public String counts;
	public String avg_score;
}

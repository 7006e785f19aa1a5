/*
 * Serializable element of the lists in WaitPayModel and YetPayModel, so instances can go through
 * standard Java object serialization.
 */
package com.fenrinor.jujin.model;

import java.io.Serializable;

public class DingdanModel implements Serializable {
	/**
	 * Fixed stream version, so a change to the fields that is not compatible with it can break
	 * reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	public String imgUrl;
	public String mName;
	public int count;
	public double totlePrice;// 单个团购商品的总价

	public int id;// 团购商品id
	public String goodsdescription;
	public double pre_price;
	public int goodsId;

	public String rank_price;
	public int rank_type;
	public int is_grade;
	public int is_limit;

	public int is_shared;
	public int is_used;
}

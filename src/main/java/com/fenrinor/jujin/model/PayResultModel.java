/*
 * Plain holder for payment_status, goods data, mUrl, pwd_num and password, plus mError.
 */
package com.fenrinor.jujin.model;

public class PayResultModel {
	public int mError;
	public String payment_status;
	public int pwd_num;
	public String goods_name;
	public String rank_price;
	public int rank_type;
	public String mUrl;
	public int goods_id;
	public String password;
}

/*
 * Holds mScore as a String, plus order counts, voucher_price, name, fav_num and mError.
 */
package com.fenrinor.jujin.model;

public class MainModel {
	public String mScore;
	public int mError;
	public int none_payment_num;
	public int payment_num;
	public double voucher_price;
	public String name;
	public int fav_num;
}

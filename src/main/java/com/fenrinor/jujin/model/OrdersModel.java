/*
 * Serializable holder for order_id, order_number, an int price and mError.
 */
package com.fenrinor.jujin.model;

import java.io.Serializable;

public class OrdersModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public int order_id;
	public String order_number;
	public int price;
	public int mError;

}

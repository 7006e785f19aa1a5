/*
 * Carries only an int mError, which is zero by default.
 */
package com.fenrinor.jujin.model;

public class LoginModel {
	public int mError;
}

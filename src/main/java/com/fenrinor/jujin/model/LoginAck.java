/*
 * Holds user profile fields, all of them Strings including mResponseCode; the class sets none of
 * them itself.
 */
package com.fenrinor.jujin.model;

/**
 * 登陆成功返回信息
 * 
 */
public class LoginAck {
	public String mSinaName;
	public String mQQName;
	public String mUserId;
	public String mSex;
	public String mUserName;
	public String mCareer;
	public String mBirthday;
	public String mResponseCode;
	public String mUserPhoto;
}

/*
 * Stores the version triple, APK MD5 and download URL for a release, and compares them against
 * another profile or a given MD5 string.
 */
package com.fenrinor.jujin.util;

public class VersionProfile {
	/**
	 * 最新version的序数。
	 */
	public int mVerMajor;
	public int mVerMinor;
	public int mVerBuild;
	/**
	 * 最新apk文件的md5值
	 */
	public String mApkMd5;
	/**
	 * 最新apk文件的下载地址，是一个网络连接地址
	 */
	public String mApkUrl;
	
	/**
	 * 升级信息清空
	 */
	public void reset () {
		mVerMajor = 0;
		mVerMinor = 0;
		mVerBuild = 0;
		mApkMd5   = null;
		mApkUrl   = null;
	}
	
	/**
	 * 获取最新apk文件的MD5值
	 * @return
	 */
	public String getApkMd5 () {
		return mApkMd5;
	}
	
	/**
	 * 获取最新apk文件的下载路径
	 * @return
	 */
	public String getApkUrl () {
		return mApkUrl;
	}
	
	/**
	 * 判断自己是否比给定的版本号要新
	 * @param v
	 * @return
	 */
	public boolean versionLargerThan (VersionProfile v) {
		// Only the first differing level counts, major before minor before build. 2.0.0 beats
		// 1.9.99, and identical versions give false.
		if (mVerMajor != v.mVerMajor)
			return mVerMajor > v.mVerMajor ? true : false;
		if (mVerMinor != v.mVerMinor)
			return mVerMinor > v.mVerMinor ? true : false;
		if (mVerBuild > v.mVerBuild)
			return true;
		return false;
	}
	
	/**
	 * 跟给定的md5值进行比较
	 * @param md5
	 * @return
	 */
	public boolean isSameMd5 (String md5) {
		boolean ret = false;
		// The argument is the receiver of equals, so a null md5 is guarded here while a null
		// mApkMd5 simply gives false.
		if (md5 != null) {
			ret = md5.equals(mApkMd5);
		}
		return ret;
	} 
}

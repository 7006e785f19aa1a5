/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as text through
 * Utils.bytesToHexString.
 */
package com.fenrinor.jujin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class Hash {

	/**
	 * @return 小写十六进制的MD5
	 */
	public static String md5(String src) {
		try {
			return Utils.bytesToHexString(MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}

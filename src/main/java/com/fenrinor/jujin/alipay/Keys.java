/*
 * Groups the payment configuration as static string constants read by other code; the class is
 * final and holds no state or behavior beyond these values.
 */
package com.fenrinor.jujin.alipay;

public final class Keys {

	// 商户PID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";
	// 商户私钥
	public static final String PartnerPrivKey = "YOUR_PARTNER_PRIVATE_KEY";

	// 支付宝公钥
	public  static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCiHCNIOQu8mEWdYPkmgXowW7ShnGNtdGijEFue"
			+ " 8Y9Bhpbx3Q8yAsJzmypN7ZXgsoCUPZWUJLgJ5hQv63ZTIHTJ43QMNth2NUEiN+U856OjwzuP39X6"
			+ " j8RczT5XCtfa4Tp1VLKbLTkngkn62y3IsePbx1MOrf2sz0KA9eotyZpIDwIDAQAB";
	 public static final String MD5_KEY = "YOUR_MD5_KEY";
}

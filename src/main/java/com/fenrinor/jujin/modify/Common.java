/*
 * Shared constants: a debug flag fixed at true and the text reported when a response is not JSON.
 */
package com.fenrinor.jujin.modify;

public class Common {
	
	public static final boolean debuggable = true;
	public static final String NoneJsonStringErr = "None Json String Returned";
	

}

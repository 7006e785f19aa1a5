/*
 * Tells whether a string is non-empty and parses as a JSON object; null, empty text, invalid text
 * and JSON arrays all give false.
 */
package com.fenrinor.jujin.solid;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
	
	public static Boolean isJson(String aString) {
		try {
    		if (aString != null && aString.length() > 0) {
    			new JSONObject(aString);
    			return true;
    		} else {
    			return false;
    		}
    	} catch (JSONException jex) {
    		return false;
    	}
	}
	
	
}

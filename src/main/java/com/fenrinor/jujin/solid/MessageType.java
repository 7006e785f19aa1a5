/*
 * Integer codes that mark a message as an error (0) or as data (1).
 */
package com.fenrinor.jujin.solid;

public class MessageType {

	public final static int GeneralErrorMessage = 0;
	public final static int GeneralDataMessage = 1;

}

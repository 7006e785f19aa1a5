/*
 * Plain holder for a list of AreaModel entries and an int mError.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class AreaAckModel {
	public List<AreaModel> mList;
	public int mError;
}

/*
 * Plain holder with public fields: a list of URL strings, an int mError and a single url string.
 */
package com.fenrinor.jujin.model;

import java.util.List;

public class AlbumModel {
	public List<String> urlList;
	public int mError;
	public String url;
}

/*
 * Plain data holder that pairs an error code with a list of hot search keywords.
 */
package com.fenrinor.jujin.modify;

import java.util.List;

public class SearchHotKeyModel {

	/**
	 * 错误码
	 */
	public int mError;
	
	
	/**
	 * 热门关键词列表
	 */
	public List<String> hotList;
}

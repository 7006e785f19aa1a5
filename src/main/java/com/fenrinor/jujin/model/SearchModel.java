/*
 * Serializable holder for cid, name and pid, with a fixed serialVersionUID as its stream version.
 */
package com.fenrinor.jujin.model;

import java.io.Serializable;

/**
 * 搜索
 * 
 */
public class SearchModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int cid;

	public String name;

	public int pid;

}

/*
 * Pairs a display name with its sort key, which StudentListFragment sets to one upper-case letter
 * or "#".
 */
package com.rentalia.android.yuefm.domain;

/**
 * 按拼音排序的名字
 *
 */
public class SortModel {

	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}

/*
 * Plain holder for one calendar day: date and month strings, an array of sub-entries and a chosen
 * flag. It has accessors plus a toString for logging.
 */
package com.jalsavik.zhaimao.model;

import java.util.Arrays;

public class CalenderDay {
	private String date;
	private String month;
	private String[] subList;
	/**
	 * Read through isIschouse, and false until set.
	 */
	private boolean ischouse;
	
	
	public boolean isIschouse() {
		return ischouse;
	}

	public String[] getSubList() {
		return subList;
	}

	public void setIschouse(boolean ischouse) {
		this.ischouse = ischouse;
	}

	public void setSubList(String[] subList) {
		this.subList = subList;
	}

	

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Arrays.toString prints the array's elements, or "null" when no array was set.
	 */
	@Override
	public String toString() {
		return "CalenderDay [date=" + date + ", month=" + month + ", subList=" + Arrays.toString(subList)
				+ ", ischouse=" + ischouse + "]";
	}
}

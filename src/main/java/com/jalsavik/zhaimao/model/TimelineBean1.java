/*
 * Groups TimelineBean entries under one date string. TimelineBean2 nests these groups by month,
 * giving month, then date, then entries.
 */
package com.jalsavik.zhaimao.model;

import java.util.List;

public class TimelineBean1 {
	private String date;
	private List<TimelineBean> list1;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public List<TimelineBean> getList1() {
		return list1;
	}
	public void setList1(List<TimelineBean> list1) {
		this.list1 = list1;
	}
	
	
	@Override
	public String toString() {
		return "TimelineBean [date=" + date + ", list1=" + list1 + "]";
	}
	
}

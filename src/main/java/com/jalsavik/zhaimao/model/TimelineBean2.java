/*
 * Outer level of the timeline: one month string with its TimelineBean1 date groups, each of which
 * holds TimelineBean entries for that date.
 */
package com.jalsavik.zhaimao.model;

import java.util.List;

public class TimelineBean2 {
	private String month;
	private List<TimelineBean1> list2;
	
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public List<TimelineBean1> getList2() {
		return list2;
	}
	public void setList2(List<TimelineBean1> list2) {
		this.list2 = list2;
	}
	@Override
	public String toString() {
		return "TimelineBean1 [month=" + month + ", list2=" + list2 + "]";
	}
}

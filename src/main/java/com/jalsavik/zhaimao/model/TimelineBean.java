package com.jalsavik.zhaimao.model;

/**
 * One viewing of the schedule: the expert, the house and when.
 */
public class TimelineBean {
	private String expertId;
	private String houseId;
	private String title;
	private String info;
	private String time;
	private String imgUrl;

	public String getExpertId() {
		return expertId;
	}

	public String getHouseId() {
		return houseId;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getTime() {
		return time;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}

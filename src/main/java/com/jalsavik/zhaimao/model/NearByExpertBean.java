package com.jalsavik.zhaimao.model;

/**
 * An expert row of the nearby, search and favourite expert lists. Project groups {community, subList} are parsed into it too; Gson skips their subList.
 */
public class NearByExpertBean {
	private String id;
	private String name;
	private String imgUrl;
	private String levelTitle;
	private String houseCount;
	private String community;
	private String mobile;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLevelTitle() {
		return levelTitle;
	}

	public String getHouseCount() {
		return houseCount;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getMobile() {
		return mobile;
	}
}

package com.jalsavik.zhaimao.model;

/**
 * An expert of a community page (expertList) or of the user's contact list (EXPERTLIST, read by the forward dialog).
 */
public class ExpertListBean {
	private String id;
	private String name;
	private String imgUrl;
	private String gongXian;
	private String goodCount;
	private String favorite = "0";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getGongXian() {
		return gongXian;
	}

	public String getGoodCount() {
		return goodCount;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
}

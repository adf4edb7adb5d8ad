/*
 * Holds one card's values, all as strings. Only favorite has a setter and a starting value of "0",
 * so it alone can be changed after the bean is built.
 */
package com.jalsavik.zhaimao.model;

/**
 * A community (小区) or new-house project (新房) card.
 */
public class CommunityBean {
	private String id;
	private String name;
	private String imgUrl;
	private String expertCount;
	private String housetCount;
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

	public String getExpertCount() {
		return expertCount;
	}

	public String getHousetCount() {
		return housetCount;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
}

package com.jalsavik.zhaimao.model;

/**
 * An expert the user may rate (EXPERTLIST); also a district or area {id, name}.
 */
public class EvaluateBean {
	private String id;
	private String name;
	private String imgUrl;
	private String levelTitle;
	private String goodCount;
	private String dealCount;
	private String isComment;
	private String lastTime;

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

	public String getGoodCount() {
		return goodCount;
	}

	public String getDealCount() {
		return dealCount;
	}

	public String getIsComment() {
		return isComment;
	}

	public String getLastTime() {
		return lastTime;
	}
}

package com.jalsavik.zhaimao.model;

/**
 * A message of the message list; type "2" is a deal awaiting confirmation (dealId, expertId).
 */
public class MessageBean {
	private String id;
	private String title;
	private String info;
	private String time;
	private String type;
	private String dealId;
	private String expertId;

	public String getId() {
		return id;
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

	public String getType() {
		return type;
	}

	public String getDealId() {
		return dealId;
	}

	public String getExpertId() {
		return expertId;
	}
}

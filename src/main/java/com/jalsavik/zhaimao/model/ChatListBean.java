package com.jalsavik.zhaimao.model;

/**
 * One conversation of the chat list; id is the expert's id.
 */
public class ChatListBean {
	private String id;
	private String name;
	private String imgUrl;
	private String info;
	private String lastTime;
	private String unreadCount = "0";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getInfo() {
		return info;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String getUnreadCount() {
		return unreadCount;
	}
}

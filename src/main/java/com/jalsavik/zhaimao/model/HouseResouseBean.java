/*
 * Carries one listing's values, all as strings: price, commission, bedroom, hall and toilet
 * counts, area, image and status. Every field has a getter. Only favorite has a setter and it
 * starts as "0", so a list can flip a row's favourite mark in place without rebuilding the bean.
 */
package com.jalsavik.zhaimao.model;

/**
 * A house listing row (EXPERTMAIN houseList, COMMUNITYMAIN hotList, house lists and favourites).
 */
public class HouseResouseBean {
	private String id;
	private String title;
	private String price;
	private String commission;
	private String bedroom;
	private String hall;
	private String toilet;
	private String acreage;
	private String imgUrl;
	private String favorite = "0";
	private String houseStatus;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getCommission() {
		return commission;
	}

	public String getBedroom() {
		return bedroom;
	}

	public String getHall() {
		return hall;
	}

	public String getToilet() {
		return toilet;
	}

	public String getAcreage() {
		return acreage;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getHouseStatus() {
		return houseStatus;
	}
}

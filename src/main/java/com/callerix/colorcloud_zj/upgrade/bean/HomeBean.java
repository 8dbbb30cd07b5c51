/*
 * Plain holder for one home list entry, a drawable resource id and a title, filled through setters
 * rather than parsed.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 首页列表项：图标与标题
 */
public class HomeBean {
	private int imgID;
	private String titleName;

	public int getImgID() {
		return imgID;
	}

	public void setImgID(int imgID) {
		this.imgID = imgID;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
}

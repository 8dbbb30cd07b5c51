/*
 * Describes one bottom tab: the Fragment class to create, its icon resource id and its title. The
 * fragment is stored as a Class, so whoever builds the tab creates the instance.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 底部 Tab：对应的 Fragment、图标与标题
 */
public class MainTab {
	private Class<?> fragment;
	private int imgID;
	private String titleName;

	public Class<?> getFragment() {
		return fragment;
	}

	public void setFragment(Class<?> fragment) {
		this.fragment = fragment;
	}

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

/*
 * Gson target for a library's stores: a status message and Stores entries, Serializable so one
 * store can be passed on whole. mapxy is one string holding both coordinates, so a map user must
 * split it on the comma and parse each half.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图书馆的书店列表
 */
public class StoresBean {
	private String message;
	private List<Stores> stores;

	public String getMessage() {
		return message;
	}

	public List<Stores> getStores() {
		return stores;
	}

	/**
	 * 书店，mapxy 为 "纬度,经度"
	 */
	public static class Stores implements Serializable {
		private static final long serialVersionUID = 1L;
		private String store_code;
		private String store_name;
		private String contact;
		private String tel;
		private String address;
		private String mapxy;

		public String getStore_code() {
			return store_code;
		}

		public String getStore_name() {
			return store_name;
		}

		public String getContact() {
			return contact;
		}

		public String getTel() {
			return tel;
		}

		public String getAddress() {
			return address;
		}

		public String getMapxy() {
			return mapxy;
		}
	}
}

/*
 * Gson target for the library directory: a status message and one flat list of libs, each carrying
 * its own province, so any grouping by province is done by whoever reads the list.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图书馆列表
 */
public class ProvincesBean {
	private String message;
	private List<libs> libs;

	public String getMessage() {
		return message;
	}

	public List<libs> getLibs() {
		return libs;
	}

	/**
	 * 图书馆：所在省份、馆代码与馆名
	 */
	public static class libs implements Serializable {
		/**
		 * libs is Serializable so a chosen entry can be stored or passed on whole.
		 */
		private static final long serialVersionUID = 1L;
		private String province;
		private String libcode;
		private String name;

		public String getProvince() {
			return province;
		}

		public String getLibcode() {
			return libcode;
		}

		public String getName() {
			return name;
		}
	}
}

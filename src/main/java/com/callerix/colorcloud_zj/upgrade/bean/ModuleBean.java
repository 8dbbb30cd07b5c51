/*
 * Gson target for a status message and the module list, which stays one string that the caller
 * must split on commas.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 图书馆功能模块，module 为以逗号分隔的模块编号（1 首页，2 书城，3 附近，4 书架）
 */
public class ModuleBean {
	private String message;
	private String module;

	public String getMessage() {
		return message;
	}

	public String getModule() {
		return module;
	}
}

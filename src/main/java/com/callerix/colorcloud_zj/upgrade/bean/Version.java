/*
 * Request body with device and version, written by Gson under those names; a field left unset is
 * omitted.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 版本检测的请求参数：device 设备类型，version 当前版本名
 */
public class Version {
	private String device;
	private String version;

	public void setDevice(String device) {
		this.device = device;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

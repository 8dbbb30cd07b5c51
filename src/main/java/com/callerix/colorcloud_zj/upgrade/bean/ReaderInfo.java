/*
 * Request body whose only field, reader, Gson writes under that name.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 读者信息请求参数 {"reader":读者证号}
 */
public class ReaderInfo {
	private String reader;

	public void setReader(String reader) {
		this.reader = reader;
	}
}

/*
 * Gson target that reads only the message field of a response and ignores every other key.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 通用返回信息，只读取 message
 */
public class JsonMessage {
	private String message;

	public String getMessage() {
		return message;
	}
}

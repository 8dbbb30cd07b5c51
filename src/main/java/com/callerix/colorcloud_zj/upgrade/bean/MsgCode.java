/*
 * Gson target for code, message and validCode; code is text, so success checks compare strings,
 * and each field is null when the body lacks it.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 注册、验证码、修改密码的返回信息，code 为 "1" 表示成功
 */
public class MsgCode {
	private String code;
	private String message;
	private String validCode;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getValidCode() {
		return validCode;
	}
}

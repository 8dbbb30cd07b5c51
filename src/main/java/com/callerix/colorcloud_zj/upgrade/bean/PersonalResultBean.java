/*
 * Gson target wrapping one reader's profile under the key reader, next to a status message. The
 * profile has only getters, so it is read as sent, and avatar must be joined to a base address
 * before loading.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 读者个人信息（地址、电话、头像）
 */
public class PersonalResultBean {
	private String message;
	private PersonalResult reader;

	public String getMessage() {
		return message;
	}

	public PersonalResult getReader() {
		return reader;
	}

	/**
	 * 个人信息，avatar 为相对 HttpUrls.http 的路径
	 */
	public static class PersonalResult {
		private String postaddr;
		private String phone;
		private String avatar;

		public String getPostaddr() {
			return postaddr;
		}

		public String getPhone() {
			return phone;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}

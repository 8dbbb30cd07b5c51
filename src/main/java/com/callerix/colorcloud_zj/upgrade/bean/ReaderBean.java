/*
 * Gson target for the reader returned at login, with identity, library code and borrowing limits
 * and counts. Every count is a String as sent, so comparisons need parsing first, and a missing
 * field is null rather than zero. Only sex has a setter, so it is the one field rewritten after
 * parsing.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 读者登录返回的读者信息，数量字段都为文本
 */
public class ReaderBean {
	private String message;
	private String rdid;
	private String name;
	private String sex;
	private String libcode;
	private String brrownum;
	private String lendnum;
	private String maxmBorrownum;
	private String maxDay;
	private String yearnum;
	private String monthnum;
	private String daynum;

	public String getMessage() {
		return message;
	}

	public String getRdid() {
		return rdid;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLibcode() {
		return libcode;
	}

	public String getBrrownum() {
		return brrownum;
	}

	public String getLendnum() {
		return lendnum;
	}

	public String getMaxmBorrownum() {
		return maxmBorrownum;
	}

	public String getMaxDay() {
		return maxDay;
	}

	public String getYearnum() {
		return yearnum;
	}

	public String getMonthnum() {
		return monthnum;
	}

	public String getDaynum() {
		return daynum;
	}
}

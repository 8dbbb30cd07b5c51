/*
 * Request body naming a review by id and the reader acting on it; Gson leaves out a field that was
 * never set, since it stays null.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

/**
 * 点赞、取消点赞请求参数 {"id":点评id,"reader":读者证号}
 */
public class ReviewZan {
	private String id;
	private String reader;

	public void setId(String id) {
		this.id = id;
	}

	public void setReader(String reader) {
		this.reader = reader;
	}
}

/*
 * Gson target for a book's reviews: a status message and a list of Reviews entries. zan_count and
 * zan are ints, so missing values parse as 0, while the text fields parse as null. Both counts
 * have setters, letting a screen update a like on the entry in place.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

import java.util.List;

/**
 * 图书的点评列表
 */
public class ReviewBean {
	private String message;
	private List<Reviews> reviews;

	public String getMessage() {
		return message;
	}

	public List<Reviews> getReviews() {
		return reviews;
	}

	/**
	 * 点评：zan 为当前读者是否已赞（0 未赞），avatar 为相对 HttpUrls.http 的路径
	 */
	public static class Reviews {
		private String id;
		private String nickname;
		private String avatar;
		private String review;
		private String create_time;
		private int zan_count;
		private int zan;

		public String getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getReview() {
			return review;
		}

		public String getCreate_time() {
			return create_time;
		}

		public int getZan_count() {
			return zan_count;
		}

		public void setZan_count(int zan_count) {
			this.zan_count = zan_count;
		}

		public int getZan() {
			return zan;
		}

		public void setZan(int zan) {
			this.zan = zan;
		}
	}
}

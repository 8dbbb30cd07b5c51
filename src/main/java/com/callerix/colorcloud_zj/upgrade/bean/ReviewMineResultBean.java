/*
 * Gson target for the reader's own reviews, listed under reviews with book name, text, time and
 * like count. zan_count is an int, so a missing value reads as 0 while the text fields read as
 * null.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

import java.util.List;

/**
 * 读者自己的点评记录
 */
public class ReviewMineResultBean {
	private String message;
	private List<ReviewMineResult> reviews;

	public String getMessage() {
		return message;
	}

	public List<ReviewMineResult> getReviews() {
		return reviews;
	}

	/**
	 * 点评：书名、内容、时间、点赞数
	 */
	public static class ReviewMineResult {
		private String name;
		private String review;
		private String create_time;
		private int zan_count;

		public String getName() {
			return name;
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
	}
}

/*
 * Gson target pairing ISBNs with cover addresses under a status message; the list field is named
 * book, so the JSON key must be book as well.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

import java.util.List;

/**
 * 根据 ISBN 获取的封面
 */
public class BookImg {
	private String message;
	private List<BookImgs> book;

	public String getMessage() {
		return message;
	}

	public List<BookImgs> getBook() {
		return book;
	}

	/**
	 * ISBN 与封面地址
	 */
	public static class BookImgs {
		private String isbn;
		private String coverimage;

		public String getIsbn() {
			return isbn;
		}

		public String getCoverimage() {
			return coverimage;
		}
	}
}

/*
 * Gson target for book lists: a status message and a list of Book entries. Book is Serializable so
 * it can be put whole into an Intent or Bundle, and coverimage and isselect are the only fields
 * with setters, so they are the ones changed after parsing.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图书列表（借阅、历史、推荐）
 */
public class BookBean {
	private String message;
	private List<Book> book;

	public String getMessage() {
		return message;
	}

	public List<Book> getBook() {
		return book;
	}

	/**
	 * 图书，isselect 为传书时的选中状态，coverimage 为封面完整地址
	 */
	public static class Book implements Serializable {
		/**
		 * Fixed so that a serialized Book still reads back after compatible field changes.
		 */
		private static final long serialVersionUID = 1L;
		private String name;
		private String author;
		private String isbn;
		private String publisher;
		private String summary;
		private String barcode;
		private String lenddate;
		private String retrivedate;
		private String coverimage;
		/**
		 * Defaults to false after parsing unless the body carries the key.
		 */
		private boolean isselect;

		public String getName() {
			return name;
		}

		public String getAuthor() {
			return author;
		}

		public String getIsbn() {
			return isbn;
		}

		public String getPublisher() {
			return publisher;
		}

		public String getSummary() {
			return summary;
		}

		public String getBarcode() {
			return barcode;
		}

		public String getLenddate() {
			return lenddate;
		}

		public String getRetrivedate() {
			return retrivedate;
		}

		public String getCoverimage() {
			return coverimage;
		}

		public void setCoverimage(String coverimage) {
			this.coverimage = coverimage;
		}

		public boolean isIsselect() {
			return isselect;
		}

		public void setIsselect(boolean isselect) {
			this.isselect = isselect;
		}
	}
}

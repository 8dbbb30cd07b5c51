/*
 * Gson target for a holdings lookup: a status message plus a list of Biblios records with title,
 * publication details and counts.
 */
package com.callerix.colorcloud_zj.upgrade.bean;

import java.util.List;

/**
 * 按 ISBN 查询书店的馆藏
 */
public class BibliosBean {
	private String message;
	private List<Biblios> biblios;

	public String getMessage() {
		return message;
	}

	public List<Biblios> getBiblios() {
		return biblios;
	}

	/**
	 * 馆藏记录：题名、出版日期、出版社、著者、馆藏数、可借数
	 */
	public static class Biblios {
		private String title;
		private String pubdate;
		private String publisher;
		private String author;
		/**
		 * Held and lendable counts stay strings as sent, so they must be parsed before any
		 * arithmetic; a missing field is null.
		 */
		private String libCount;
		private String allowCount;

		public String getTitle() {
			return title;
		}

		public String getPubdate() {
			return pubdate;
		}

		public String getPublisher() {
			return publisher;
		}

		public String getAuthor() {
			return author;
		}

		public String getLibCount() {
			return libCount;
		}

		public String getAllowCount() {
			return allowCount;
		}
	}
}

// Stand-in for xUtils' HttpRequest: only the method enum the app names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only GET and POST, unlike xUtils, which also lists PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}

// Stand-in for the Baidu map SDK's GeoCoder: there is no geocoding service here, so it only keeps its listener.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		// This stub keeps the listener but never calls it, unlike the real GeoCoder, which
		// delivers search results to it.
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}

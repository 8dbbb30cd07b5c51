// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the point an address search found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private LatLng location;

	public LatLng getLocation() {
		// This is always null, since nothing here sets it.
		return location;
	}
}

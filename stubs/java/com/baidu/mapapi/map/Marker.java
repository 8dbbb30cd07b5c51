// Stand-in for the Baidu map SDK's Marker: a point on the map, shown as a child view of the MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final LatLng position;
	final int zIndex;
	final View view;

	Marker(LatLng position, int zIndex, View view) {
		this.position = position;
		this.zIndex = zIndex;
		this.view = view;
	}

	public LatLng getPosition() {
		return position;
	}
}

// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, kept as a drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** Nothing to free: each marker view loads the image from the resource itself. */
	public void recycle() {
	}
}

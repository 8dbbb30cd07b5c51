// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Ignored: positions are reported in the coordinates Android gives (WGS-84). */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between reports; below 1000 means one report per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

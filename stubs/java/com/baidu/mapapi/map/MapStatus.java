// Stand-in for the Baidu map SDK's MapStatus: the zoom level a status update sets.
package com.baidu.mapapi.map;

public class MapStatus {
	final float zoom;

	MapStatus(float zoom) {
		this.zoom = zoom;
	}

	public static class Builder {
		private float zoom = Float.NaN;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(zoom);
		}
	}
}

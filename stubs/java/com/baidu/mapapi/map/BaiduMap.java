// Stand-in for the Baidu map SDK's BaiduMap: map state (centre, zoom, markers, info window) drawn as child views of its MapView.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView mapView;
	/** Sorted by zIndex; their views are the MapView's first children, in the same order. */
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 12;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) target = update.target;
		if (!Float.isNaN(update.zoom)) zoom = update.zoom;
		mapView.requestLayout();
	}

	/** Moves at once: the stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** No-op: the stand-in draws no my-location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** No-op: the stand-in draws no my-location layer. */
	public void setMyLocationData(MyLocationData data) {
	}

	/** Adds a marker (the only overlay kind here) as an ImageView of its icon; a click on it reaches the marker listener. */
	public Marker addOverlay(OverlayOptions options) {
		// Only markers are supported here: any OverlayOptions that is not a MarkerOptions fails
		// this cast with a ClassCastException, whereas the real BaiduMap also draws other overlay
		// kinds such as polylines and polygons.
		MarkerOptions o = (MarkerOptions) options;
		ImageView iv = new ImageView(mapView.getContext());
		if (o.icon != null) iv.setImageResource(o.icon.resId);
		final Marker marker = new Marker(o.position, o.zIndex, iv);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
			}
		});
		int at = 0;
		while (at < markers.size() && markers.get(at).zIndex <= o.zIndex) at++;
		markers.add(at, marker);
		mapView.addView(iv, at, wrap());
		return marker;
	}

	public void clear() {
		hideInfoWindow();
		for (Marker m : markers) mapView.removeView(m.view);
		markers.clear();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		if (window.view.getParent() != null) ((ViewGroup) window.view.getParent()).removeView(window.view);
		mapView.addView(window.view, wrap());
	}

	public void hideInfoWindow() {
		if (infoWindow != null) mapView.removeView(infoWindow.view);
		infoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** A tap on the map outside the markers: reported at the map centre. */
	void onMapViewClick() {
		if (mapClickListener != null) mapClickListener.onMapClick(target);
	}

	/** Places each marker (bottom centre on its point) and the info window by Web Mercator projection around the centre. */
	void place(int width, int height) {
		for (Marker m : markers) put(m.view, m.position, 0, width, height);
		if (infoWindow != null) put(infoWindow.view, infoWindow.position, infoWindow.yOffset, width, height);
	}

	private void put(View v, LatLng p, int yOffset, int width, int height) {
		double scale = 256 * Math.pow(2, zoom);
		v.setTranslationX((float) (width / 2.0 + (x(p) - x(target)) * scale - v.getWidth() / 2.0));
		v.setTranslationY((float) (height / 2.0 + (y(p) - y(target)) * scale + yOffset - v.getHeight()));
	}

	private static double x(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double y(LatLng p) {
		double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	private static ViewGroup.LayoutParams wrap() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}

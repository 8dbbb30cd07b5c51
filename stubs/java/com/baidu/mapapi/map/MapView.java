// Stand-in for the Baidu map SDK's MapView: a FrameLayout showing its BaiduMap's markers and info window as child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every tap on the view reaches the map-click handler, and dragging or pinching never
		// moves or zooms the map, unlike the real MapView, which pans and zooms under touch.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				map.onMapViewClick();
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No-op: the stand-in has no rendering engine to pause. */
	public void onPause() {
	}

	/** No-op: the stand-in has no rendering engine to resume. */
	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.place(getWidth(), getHeight());
	}
}

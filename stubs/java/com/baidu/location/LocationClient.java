// Stand-in for the Baidu location SDK's LocationClient: reports Android's last known location on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable tick = new Runnable() {
		public void run() {
			if (!started) return;
			report();
			if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	/** Reads the last known fix (GPS if opened, then network); reports nothing when none is known. */
	private void report() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = null;
		try {
			if (option.openGps) l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null) l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return;
		} catch (IllegalArgumentException e) {
			return;
		}
		if (l == null) return;
		BDLocation location = new BDLocation(l);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) listener.onReceiveLocation(location);
	}
}

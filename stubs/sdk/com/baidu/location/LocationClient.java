/*
 * Stand-in for the Baidu location SDK (no registry serves it). It reports the position that a
 * setting gives: the shared preferences "location" (keys latitude, longitude, addr, city), else
 * the defaults below. A fix is delivered on the main thread after start() or requestLocation().
 */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String PREFS = "location";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started)
			return 1;
		final BDLocation location = current();
		handler.post(new Runnable() {
			public void run() {
				if (!started)
					return;
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
		});
		return 0;
	}

	private BDLocation current() {
		SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		double lat = Double.parseDouble(p.getString("latitude", "31.230416"));
		double lng = Double.parseDouble(p.getString("longitude", "121.473701"));
		String addr = option.needAddress ? p.getString("addr", "上海市黄浦区人民大道200号") : null;
		String city = option.needAddress ? p.getString("city", "上海市") : null;
		return new BDLocation(lat, lng, 30f, addr, city);
	}
}

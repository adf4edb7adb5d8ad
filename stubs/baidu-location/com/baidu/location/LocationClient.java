// Stand-in for Baidu location SDK's LocationClient: a device whose fix comes from system properties.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers a BDLocation to every registered listener on the main thread, posted through a
 * main-looper Handler: one after start() and one after requestLocation(); with a scan span of at
 * least 1000 ms, start() goes on delivering one every span until stop().
 * <p>
 * The fix is read, at each delivery, from the system properties zhaimao.lat, zhaimao.lng,
 * zhaimao.city and zhaimao.street, with the defaults below.
 */
public class LocationClient {

	public static final String DEFAULT_LATITUDE = "39.9965";
	public static final String DEFAULT_LONGITUDE = "116.4700";
	public static final String DEFAULT_CITY = "北京";
	public static final String DEFAULT_STREET = "望京街";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			deliverFix();
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliverFix();
			int span = option.getScanSpan();
			if (span >= 1000) {
				handler.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerNotifyLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void requestLocation() {
		handler.post(deliver);
	}

	/** Ends the repeated fixes and drops any fix not yet delivered. */
	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	private void deliverFix() {
		BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("zhaimao.lat", DEFAULT_LATITUDE)),
				Double.parseDouble(System.getProperty("zhaimao.lng", DEFAULT_LONGITUDE)),
				System.getProperty("zhaimao.city", DEFAULT_CITY),
				System.getProperty("zhaimao.street", DEFAULT_STREET));
		List<BDLocationListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener listener : copy) {
			listener.onReceiveLocation(location);
		}
	}
}

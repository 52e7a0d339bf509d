// Stand-in for the Baidu map SDK's MKLocationManager: while its BMapManager is started it
// listens to Android's LocationManager (application context) for the "gps" and "network"
// providers on the main looper and hands each fix on to the registered Baidu LocationListeners.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class MKLocationManager {
	private static final String TAG = MKLocationManager.class.getSimpleName();
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final CopyOnWriteArrayList<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
	private volatile boolean delivering = false;
	private int notifyMax = 0;
	private int notifyMin = 0;

	private final android.location.LocationListener androidListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
		}
	};

	MKLocationManager(Context context) {
		this.context = context;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Keeps the two notify intervals (seconds) as given; negative values are refused. They do
	 * not throttle the stand-in's delivery.
	 */
	public boolean setNoitifyInternal(int max, int min) {
		if (max < 0 || min < 0) {
			return false;
		}
		notifyMax = max;
		notifyMin = min;
		Log.d(TAG, "notify interval " + notifyMax + "/" + notifyMin);
		return true;
	}

	/** Called by BMapManager.start(): registers with Android's LocationManager. */
	void startDelivery() {
		delivering = true;
		LocationManager lm = androidLocationManager();
		if (lm == null) {
			Log.w(TAG, "no LocationManager, no fixes will be delivered");
			return;
		}
		for (String provider : PROVIDERS) {
			try {
				lm.requestLocationUpdates(provider, 0, 0, androidListener, Looper.getMainLooper());
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "provider " + provider + " not available: " + e.getMessage());
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for provider " + provider + ": " + e.getMessage());
			}
		}
	}

	/** Called by BMapManager.stop(): unregisters from Android's LocationManager. */
	void stopDelivery() {
		delivering = false;
		LocationManager lm = androidLocationManager();
		if (lm == null) {
			return;
		}
		try {
			lm.removeUpdates(androidListener);
		} catch (RuntimeException e) {
			Log.w(TAG, "removeUpdates failed: " + e.getMessage());
		}
	}

	private LocationManager androidLocationManager() {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private void deliver(Location location) {
		if (!delivering || location == null) {
			return;
		}
		for (LocationListener listener : listeners) {
			// Each listener gets its own copy; the copy keeps the provider name.
			listener.onLocationChanged(new Location(location));
		}
	}
}

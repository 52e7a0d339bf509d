// Stand-in for the Baidu map SDK's BMapManager: keeps the application context, owns one
// MKLocationManager and switches its fix delivery on (start) and off (stop).
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class BMapManager {
	private static final String TAG = BMapManager.class.getSimpleName();

	private final Context context;
	private final MKLocationManager locationManager;
	private boolean started = false;

	public BMapManager(Context context) {
		Context app = context.getApplicationContext();
		// A bare Context (e.g. in a test) may have no application context: keep the one given.
		this.context = (app != null) ? app : context;
		this.locationManager = new MKLocationManager(this.context);
	}

	Context getContext() {
		return context;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Starts fix delivery. Returns true when the manager runs afterwards (also when it already
	 * ran).
	 */
	public synchronized boolean start() {
		if (started) {
			return true;
		}
		started = true;
		locationManager.startDelivery();
		Log.d(TAG, "started");
		return true;
	}

	/** Ends fix delivery. Returns false when the manager was not running. */
	public synchronized boolean stop() {
		if (!started) {
			return false;
		}
		started = false;
		locationManager.stopDelivery();
		Log.d(TAG, "stopped");
		return true;
	}

	boolean isStarted() {
		return started;
	}
}

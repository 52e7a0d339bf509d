// Stand-in for the Baidu map SDK's MyLocationOverlay: the "my location" layer of a MapView;
// here it only keeps whether the compass and the location are enabled (it draws nothing).
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final MapView mapView;
	private boolean compassEnabled = false;
	private boolean myLocationEnabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/** Returns true: the compass is enabled afterwards. */
	public boolean enableCompass() {
		compassEnabled = true;
		return true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}

	/** Returns true: the location is enabled afterwards. */
	public boolean enableMyLocation() {
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}
}

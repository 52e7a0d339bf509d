// Stand-in for the Baidu map SDK's MapActivity: an Activity that hosts MapViews and is tied
// to a BMapManager through initMapActivity.
package com.baidu.mapapi;

import android.app.Activity;
import android.util.Log;

public abstract class MapActivity extends Activity {
	private static final String TAG = MapActivity.class.getSimpleName();

	private BMapManager mapManager = null;

	/** Ties this activity to the manager; false (and logged) when the manager is null. */
	public boolean initMapActivity(BMapManager manager) {
		if (manager == null) {
			Log.w(TAG, "initMapActivity without a BMapManager");
			return false;
		}
		mapManager = manager;
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}

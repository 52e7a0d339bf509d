// Stand-in for the AdMogo ad SDK's AdMogoManager: no ads are served; clear() is only logged.
package com.admogo;

import android.util.Log;

public class AdMogoManager {
	private static final String TAG = AdMogoManager.class.getSimpleName();

	private AdMogoManager() {
	}

	public static void clear() {
		Log.d(TAG, "clear");
	}
}

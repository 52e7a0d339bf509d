// Stand-in for Umeng's analytics MobclickAgent: the analytics and update service is not
// rebuilt; each call is only logged.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = MobclickAgent.class.getSimpleName();

	private MobclickAgent() {
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError " + name(context));
	}

	public static void update(Context context) {
		Log.d(TAG, "update " + name(context));
	}

	public static void update(Context context, long intervalMillis) {
		Log.d(TAG, "update " + name(context) + " every " + intervalMillis + " ms");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig " + name(context));
	}

	/**
	 * Umeng's onResume and onPause mark the start and end of an activity session for usage
	 * statistics; this stub keeps no session timing.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + name(context));
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + name(context));
	}
}

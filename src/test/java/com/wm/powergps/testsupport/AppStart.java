/*
 * Boots the app as a device would under Robolectric. It grants the location and phone-state
 * permissions, builds StartActivity, then picks up the service it starts from a thread and the
 * MainActivity it starts. Their controllers are kept for tests, which feed fixes through the
 * shadow LocationManager and wait for the service's thread pool. Tests can also switch tabs, send
 * a swipe and count database rows.
 */
package com.wm.powergps.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.wm.powergps.app.PowerGpsService;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.MainActivity;
import com.wm.powergps.main.StartActivity;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as the launcher does and plays the phone's part (permissions, service, fixes). */
public final class AppStart {
	public final GpsApplication app = (GpsApplication) RuntimeEnvironment.getApplication();
	public ActivityController<StartActivity> start;
	public ServiceController<PowerGpsService> service;
	public ActivityController<MainActivity> main;

	public static AppStart launch() {
		AppStart a = new AppStart();
		shadowOf(a.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		a.start = Robolectric.buildActivity(StartActivity.class).setup();
		Intent serviceIntent = null;
		// Polls up to 200 times 10 ms apart, about two seconds; if no intent arrives, service
		// stays null and fix() cannot be used.
		for (int i = 0; i < 200 && serviceIntent == null; i++) { // StartActivity starts it from a thread
			serviceIntent = shadowOf(a.app).getNextStartedService();
			if (serviceIntent == null) sleep(10);
		}
		if (serviceIntent != null) {
			// startCommand passes no flags and start id 1.
			a.service = Robolectric.buildService(PowerGpsService.class, serviceIntent).create().startCommand(0, 1);
		}
		// StartActivity's shadow recorded the activity it started, which becomes MainActivity.
		Intent mainIntent = shadowOf(a.start.get()).getNextStartedActivity();
		a.main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		return a;
	}

	public Activity tab(int index) {
		// idle() lets the tab host create and start the tab's activity before it is returned.
		a().getTabHost().setCurrentTab(index);
		idle();
		return a().getCurrentActivity();
	}

	private MainActivity a() {
		return main.get();
	}

	/** A fix as the phone's LocationManager gives it, then waits for the rows it writes. */
	public void fix(String provider, double lat, double lng) {
		Location loc = new Location(provider);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAltitude(12.5);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
		idle();
		// The service does its database work on the ThreadPoolExecutor in its field "service";
		// waiting until every submitted task completes, then idling for callbacks posted back,
		// makes the rows visible to count().
		ThreadPoolExecutor pool = ReflectionHelpers.getField(service.get(), "service");
		while (pool.getCompletedTaskCount() < pool.getTaskCount()) sleep(5);
		idle();
	}

	/** A fast swipe to the left, which MainActivity forwards to the current tab. */
	public void fling(float fromX, float y) {
		long t = SystemClock.uptimeMillis();
		main.get().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Four 50-pixel moves 10 ms apart, then an up 200 pixels left at 50 ms, give about 4000
		// pixels per second leftward.
		for (int i = 1; i <= 4; i++) {
			main.get().onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX - i * 50, y, 0));
		}
		main.get().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, fromX - 200, y, 0));
	}

	/** Rows that a query finds in the app's database. */
	public int count(String sql) {
		// Opens roaddb apart from the app's own helper with flags 0, read-write, and closes it
		// after each query.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("roaddb").getPath(), null, 0);
		Cursor c = db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Runs as a started Android service that takes location fixes from the map library's location
 * manager and satellite counts from the platform LocationManager, then publishes them to the
 * screens. onStart wires everything in order: it fetches the shared GpsApplication, creates the
 * DataOperator, registers the GpsStatus listener and starts location updates. onDestroy undoes
 * those steps. For gps fixes it adds each leg to the trip distance and computes speed, and it can
 * queue records for saving on a thread pool. Both listeners write the shared bci, whose copies go
 * out as broadcasts and are also kept in gpsApp.bci.
 */
package com.wm.powergps.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.baidu.mapapi.LocationListener;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.map.MyPosition;
import com.wm.powergps.speed.SpeedActivity;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PowerGpsService extends Service {
	private final String tag = PowerGpsService.class.getSimpleName();
	private GpsApplication gpsApp;
	private GpsStatus gpsStatus;
	private LocationManager locationManager;

	/**
	 * Distance of the latest gps leg from MapTools.distance4TwoPoints; it is 0 for the first gps
	 * fix after a reset.
	 */
	private double legDistance = 0;
	private double speed = 0;
	// Gps premillTime
	private long preTimeMill = 0;
	// Gps current millTimes
	private long gpsCurTimeMill = System.currentTimeMillis();
	private DataOperator dataOperator = null;
	private BroadcastInfo bci = new BroadcastInfo();
	private int satelliteCount = 0;
	private int useTotal = 0;
	/**
	 * Counts as last broadcast; the satellite listener only sends when the new counts differ from
	 * these.
	 */
	private int preSatelliteCount = 0;
	private int preUseTotal = 0;
	/**
	 * fmLat/fmLng hold the previous gps point for leg distance, while toLat/toLng hold the last
	 * accepted fix of any provider for the duplicate filter.
	 */
	private double fmLat = 0;
	private double fmLng = 0;
	private double toLat = 0;
	private double toLng = 0;
	ExecutorService service = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start and
		// stop.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		this.destoryBaiduListener();
		super.onDestroy();
		if (service != null) {
			service.shutdown();
		}
		try {
			// Kept in try because locationManager stays null if initLocation failed or onStart
			// never ran.
			locationManager.removeGpsStatusListener(gpsStateListener);
		} catch (Exception e) {
			Log.e(tag, "ondestroy is error.", e);
		}
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// gpsApp must be set before startBaiduListener and locationByAP, which both dereference
		// it.
		gpsApp = GpsApplication.gpsApp;
		dataOperator = new DataOperator(this);
		// Only actionType "start" lets sendBroadcastInfo send anything.
		bci.actionType = "start";
		initLocation();
		this.startBaiduListener();
		// The pool is created once, after startBaiduListener, so a fix arriving before this line
		// that needs saving would find service null; onDestroy shuts it down.
		if (service == null) {
			service = Executors.newFixedThreadPool(4);
		}
	}

	private void initLocation() {
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.addGpsStatusListener(gpsStateListener);
		} catch (Exception e) {
			Log.e(tag, "initLocation error.", e);
		}
	}

	// ===========================1.Start listener===================
	public void startBaiduListener() {
		try {
			// Stored on gpsApp so destoryBaiduListener can remove this same listener instance.
			gpsApp.mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						System.out.println("location.getProvider()="
								+ location.getProvider());
						PowerGpsService.this.locationByAP(
								location.getLatitude(),
								location.getLongitude(),
								location.getAltitude(), location.getProvider());
					}
				}
			};
			gpsApp.mBMapMan.getLocationManager().requestLocationUpdates(
					gpsApp.mLocationListener);
			gpsApp.mBMapMan.getLocationManager().setNoitifyInternal(60, 3);
			gpsApp.mBMapMan.start();
		} catch (Exception e) {
			Log.e(tag, "startBaiduListener is error.", e);
		}
	}

	public void destoryBaiduListener() {
		try {
			gpsApp.mBMapMan.getLocationManager().removeUpdates(
					gpsApp.mLocationListener);
			gpsApp.mBMapMan.stop();
		} catch (Exception e) {
			Log.e(tag, "destoryBaiduListener is error.", e);
		}
	}

	private void locationByAP(double tmpLat, double tmpLng, double tmpAlt,
			String locationType) {
		// Drops a fix when the app's stored bci says "stop", when either coordinate is exactly 0,
		// or when it moved under 0.0001 degrees in both axes; moving from 30.00000 to 30.00005
		// with the same longitude is dropped.
		if (gpsApp.bci.actionType.equals("stop")
				|| tmpLat == 0
				|| tmpLng == 0
				|| (Math.abs(toLat - tmpLat) < 0.0001 && Math.abs(toLng
						- tmpLng) < 0.0001)) {
			return;
		}
		toLat = tmpLat;
		toLng = tmpLng;
		bci.latitude = toLat;
		bci.longitude = toLng;
		bci.altitude = tmpAlt;
		bci.app = gpsApp;
		bci.locationType = locationType;
		// Non-gps fixes break the gps chain, so the next gps fix starts a fresh leg with no
		// distance.
		if (!locationType.equals("gps")) {
			fmLat = 0;
			fmLng = 0;
			preTimeMill = 0;
		} else {
			// Time of the previous gps fix (or of the last batch start), used for the two-hour gap
			// check below.
			long preGpsTimeMill = gpsCurTimeMill;
			gpsCurTimeMill = System.currentTimeMillis();
			// After a reset (preTimeMill 0) there is no previous point, so the first gps fix adds
			// no distance, and speed is not recomputed and keeps its last value.
			legDistance = preTimeMill == 0 ? 0 : MapTools.distance4TwoPoints(fmLat, fmLng, toLat, toLng);
			if (preTimeMill != 0) {
				speed = MapTools.speed4TwoPoints(legDistance, gpsCurTimeMill
						- preTimeMill);
			}
			// The total lives on gpsApp, so other components read the same running distance.
			gpsApp.totalDistance += legDistance;
			// Broadcast message informations
			bci.distance = gpsApp.totalDistance;
			bci.speed = this.speed;
			fmLat = toLat;
			fmLng = toLng;
			preTimeMill = gpsCurTimeMill;
			// -------------------Data set-------------------
			if (gpsApp.cfg_is_save_data_value) {
				if (gpsApp.curBatch == -1) {
					// curBatch of -1 means no batch has been chosen yet; generaterNewBatch then
					// increments, so a getMaxBatchID result of 7 gives batch 8.
					gpsApp.curBatch = dataOperator.getMaxBatchID(this);
					this.generaterNewBatch();
				} else {
					// more than 2 hours since the previous gps fix
					if ((gpsCurTimeMill - preGpsTimeMill) > 7200000L) {
						this.generaterNewBatch();
					}
				}
				bci.batch = gpsApp.curBatch;
				// The pool gets bci.copy() instead of the shared bci, which both listeners keep
				// writing.
				service.execute(new InsertRecordIntoDatabase(this, bci.copy()));
			}
		}
		BroadcastInfo tempBci = bci.copy();
		sendBroadcastInfo(tempBci);
		// The stored copy is what the "stop" check at the top of this method reads on the next
		// fix.
		gpsApp.bci = tempBci;
	}

	private void sendBroadcastInfo(BroadcastInfo broadInfo) {
		// Sends only while started and only when the shown tab is SpeedActivity or MyPosition; the
		// action is BROADCAST_KEY plus that tab name.
		if (bci.actionType.equals("start")
				&& (gpsApp.TabhostName.equals(SpeedActivity.class.getSimpleName()) 
						|| gpsApp.TabhostName.equals(MyPosition.class.getSimpleName()))) {
			Intent intent = new Intent(gpsApp.BROADCAST_KEY
					+ gpsApp.TabhostName);
			Bundle b = new Bundle();
			// Every value goes out as a String, so receivers must parse numbers back.
			b.putString("locationType", broadInfo.locationType);
			b.putString("actionType", broadInfo.actionType);
			b.putString("titleText", broadInfo.titleText);
			b.putString("destLat", String.valueOf(broadInfo.latitude));
			b.putString("destLng", String.valueOf(broadInfo.longitude));
			b.putString("totalDistance", String.valueOf(broadInfo.distance));
			b.putString("speed", String.valueOf(broadInfo.speed));
			b.putString("satelliteCount", String.valueOf(broadInfo.satelliteCount));
			b.putString("useTotal", String.valueOf(broadInfo.useTotal));
			intent.putExtras(b);
			sendBroadcast(intent);
		}
	}

	private void generaterNewBatch() {
		gpsCurTimeMill = System.currentTimeMillis();
		gpsApp.curBatch++;
		gpsApp.totalDistance = 0;
		speed = 0;
		try {
			// A failed delete is only logged, so the batch still advances and the totals stay
			// reset.
			dataOperator.deleteBeforeNroad(10);
		} catch (Exception e) {
			Log.e(tag, "deleteBeforeNroad is error.", e);
		}
	}

	private GpsStatus.Listener gpsStateListener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			try {
				// The status is refreshed on every event, but the satellites are counted only for
				// satellite-status events.
				gpsStatus = locationManager.getGpsStatus(null);
				if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
					return;
				}
			} catch (Exception e) {
				Log.e(tag, "onGpsStatusChanged error.", e);
				return;
			}
			// Counts are rebuilt from zero each time: 9 satellites listed with 5 used in the fix
			// give 9 and 5.
			satelliteCount = 0;
			useTotal = 0;
			Iterator<GpsSatellite> it = gpsStatus.getSatellites()
					.iterator();
			while (it.hasNext()) {
				satelliteCount++;
				GpsSatellite gs = it.next();
				if (gs.usedInFix()) {
					useTotal++;
				}
			}
			bci.satelliteCount = satelliteCount;
			bci.useTotal = useTotal;
			if (preSatelliteCount != satelliteCount
					|| preUseTotal != useTotal) {
				// pre values update only when a broadcast goes out, so a count change seen before
				// any position is sent once lat and lng are nonzero.
				if (bci.latitude != 0 && bci.longitude != 0) {
					sendBroadcastInfo(bci.copy());
					preSatelliteCount = satelliteCount;
					preUseTotal = useTotal;
				}
			}
		}
	};
}

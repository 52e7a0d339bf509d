/*
 * Startup screen that loads stored settings into the shared GpsApplication object, starts the GPS
 * background service if it is not already running, then opens MainActivity and closes itself.
 * onCreate first takes the application object, because the settings reader writes through it, then
 * snapshots running services, reads the settings, checks the snapshot and starts the service if
 * needed.
 */
package com.wm.powergps.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.admogo.AdMogoManager;
import com.wm.powergps.app.DataOperator;
import com.wm.powergps.app.PowerGpsService;

import java.util.HashMap;
import java.util.List;

public class StartActivity extends Activity {
	private String tag = MainActivity.class.getSimpleName();	
	Intent intent ;
	boolean isStart = false;
	
	String serviceClassName = "com.wm.powergps.app.PowerGpsService";
	List<ActivityManager.RunningServiceInfo> curServiceList = null;
	
	
	/**
	 * Compares each entry's class name with className and stops at the first match; an empty list
	 * gives false.
	 */
	private boolean gpsServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList,String className){
		boolean _isStart = false;
		
		for(int i=0; i<mServiceList.size();i++){
			if(className.equals(mServiceList.get(i).service.getClassName())){
				_isStart = true;
				break;
			}
		}
		
		return _isStart;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gpsApp = GpsApplication.gpsApp;

		ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);   
		// The snapshot holds at most 100 running services, and it is taken once, before the check
		// below.
		curServiceList = am.getRunningServices(100);
        
        readConfig();

		initLocation();

	    intent = new Intent(this, PowerGpsService.class);

	    // Only the exact class name in serviceClassName counts as already running.
	    isStart = gpsServiceIsStart(curServiceList, serviceClassName);

	    // launch gps service
	    if(!isStart){
			// startService is called from a separate thread so onCreate can go on to launch the
			// main screen at once.
			new Thread() { 
		 		public void run() { 							
					startService(intent);				
		 		} 
			}.start();
		}
		
		
        Intent mainIntent = new Intent().setClass(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing here takes the start screen off the back stack, so Back from MainActivity does
        // not return to it.
        finish();

		
	}
	
	GpsApplication gpsApp = null;
	
	private LocationManager locationManager;
	
	
	@Override
	protected void onStart() {
		super.onStart();		
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}
	

	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AdMogoManager.clear();
		super.onDestroy();
	}
	
	private void initLocation(){
		
	}	
	/**
	 * Only SQLiteException is caught here; storeConfigValueFromDB catches and logs every other
	 * exception itself.
	 */
	public void readConfig() {
		try {
			storeConfigValueFromDB();

		} catch (SQLiteException ex) {
			Log.e(tag, "readConfig error:" + ex.getMessage());
	
		}
	}
	private void storeConfigValueFromDB() {
		DataOperator dataOperator = new DataOperator(this);
		try{
			HashMap<String, String> _cfg_hash = dataOperator.getConfig();
			

			// A null map leaves every gpsApp setting unchanged.
			if(_cfg_hash!=null){
				// For example, "YES" sets the flag true, "no" sets it false, and a missing key
				// also gives false.
				if (_cfg_hash.containsKey(gpsApp.cfg_is_save_data_name)) {
					if (_cfg_hash.get(gpsApp.cfg_is_save_data_name).equalsIgnoreCase(
							"yes")) {
						gpsApp.cfg_is_save_data_value = true;
					} else {
						gpsApp.cfg_is_save_data_value = false;
					}
				}else{
					gpsApp.cfg_is_save_data_value = false;
				}

				if (_cfg_hash.containsKey(gpsApp.cfg_run_onbackground_name)) {
					if (_cfg_hash.get(gpsApp.cfg_run_onbackground_name).equalsIgnoreCase(
							"yes")) {
						gpsApp.cfg_run_onbackground_value = true;
					} else {
						gpsApp.cfg_run_onbackground_value = false;
					}
				}else{
					gpsApp.cfg_run_onbackground_value = false;
				}


				gpsApp.cfg_hash = _cfg_hash;
				
				// A missing or non-numeric value makes parseInt throw; the catch below logs it,
				// and the later settings are not set, though cfg_hash and both flags already are.
				gpsApp.cfg_compass_bg_value = Integer.parseInt(gpsApp.cfg_hash.get(gpsApp.cfg_compass_bg_name));
				gpsApp.cfg_compass_scheme_value = Integer.parseInt(gpsApp.cfg_hash.get(gpsApp.cfg_compass_scheme_name));
				gpsApp.cfg_speed_bg_value = Integer.parseInt(gpsApp.cfg_hash.get(gpsApp.cfg_speed_bg_name));
				// saveData stores "true"/"false": either "yes" (checked above) or "true" in any letter
				// case turns a setting on.
				gpsApp.cfg_is_save_data_value = gpsApp.cfg_is_save_data_value || Boolean.parseBoolean(gpsApp.cfg_hash.get(gpsApp.cfg_is_save_data_name));
				gpsApp.cfg_run_onbackground_value = gpsApp.cfg_run_onbackground_value || Boolean.parseBoolean(gpsApp.cfg_hash.get(gpsApp.cfg_run_onbackground_name));
				
			}
			
		}catch(Exception err){
			// Logging without rethrowing lets startup go on with whatever settings were already
			// set.
			Log.e(tag,"storeConfigValueFromDB is error:", err);
		}

	}	
}

/*
 * Holds one location update as public mutable fields: coordinates, speed, distance, satellite and
 * usage counts, error and address text, plus a reference to the application object. getGeoPoint
 * rebuilds a map point from latitude and longitude on every call, and copy returns a shallow
 * field-by-field duplicate.
 */
package com.wm.powergps.app;

import com.baidu.mapapi.GeoPoint;
import com.wm.powergps.main.GpsApplication;

public class BroadcastInfo {
	
	public GpsApplication app = null;
	public String locationType = "";
	public String actionType = "";
	public int batch = 0;
	public double latitude = 0.0;
	public double longitude = 0.0;
	public double altitude = 0.0;
	public double speed = 0.0;
	public double distance = 0.0;
	public String errorMessage = "";
	public String addressName = "";
	public int satelliteCount = 0;
	public int useTotal = 0;
	public String titleText = "正在定位,请稍等...";
	private GeoPoint geoPoint;

	/**
	 * Scales degrees by one million and truncates to int, so latitude 31.2345678 becomes 31234567;
	 * any point stored through setGeoPoint is replaced.
	 */
	public GeoPoint getGeoPoint(){
		geoPoint=new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		return geoPoint;
	}
	public void setGeoPoint(GeoPoint geoPoint){
		this.geoPoint=geoPoint;
	}
	
	/**
	 * The app and GeoPoint references are shared with the original, not duplicated.
	 */
	public BroadcastInfo copy() {
		BroadcastInfo _bci = new BroadcastInfo();
		_bci.app = this.app;
		_bci.batch = this.batch;
		_bci.locationType = this.locationType;
		_bci.actionType = this.actionType;
		_bci.latitude = this.latitude;
		_bci.longitude = this.longitude;
		_bci.altitude = this.altitude;
		_bci.speed = this.speed;
		_bci.distance = this.distance;
		_bci.errorMessage = this.errorMessage;
		_bci.addressName = this.addressName;
		_bci.satelliteCount = this.satelliteCount;
		_bci.useTotal = this.useTotal;
		_bci.titleText = this.titleText;
		_bci.geoPoint=this.geoPoint;
		return _bci;
	}
}

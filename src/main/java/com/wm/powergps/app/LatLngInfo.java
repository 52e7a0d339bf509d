/*
 * Holds one stored location record: a point type string, a batch number, latitude and longitude in
 * degrees, and a time string. Each field starts at zero or an empty string and is read and written
 * only through its plain accessors.
 */
package com.wm.powergps.app;

/**
 * locationinfo表中的一条定位记录
 */
public class LatLngInfo {
	private int id = 0;
	private String type = "";
	/**
	 * Batch number shared by the points of one route; DataOperatorTest lists and deletes routes by
	 * it.
	 */
	private int batch = 0;
	private double latitude = 0;
	private double longtitude = 0;
	private String infotime = "";

	public void setId(int value) {
		this.id = value;
	}
	public String getType() {
		return this.type;
	}
	public void setType(String value) {
		this.type = value;
	}
	public int getBatch() {
		return this.batch;
	}
	public void setBatch(int value) {
		this.batch = value;
	}
	public double getLatitude() {
		return this.latitude;
	}
	public void setLatitude(double value) {
		this.latitude = value;
	}
	public double getLongtitude() {
		return this.longtitude;
	}
	public void setLongtitude(double value) {
		this.longtitude = value;
	}
	public String getInfotime() {
		return this.infotime;
	}
	public void setInfotime(String value) {
		this.infotime = value;
	}
}

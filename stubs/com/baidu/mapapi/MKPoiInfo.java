// Stand-in for the Baidu map SDK's MKPoiInfo: one place (name, address, position) found by a
// search.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public GeoPoint pt;
}

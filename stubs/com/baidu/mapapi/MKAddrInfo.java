// Stand-in for the Baidu map SDK's MKAddrInfo: the answer of a reverse geocode: the point
// asked for, its address and the places near it (nearest first; null when none is near).
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public ArrayList<MKPoiInfo> poiList;
}

// Stand-in for the Baidu map SDK's MKOLSearchRecord: one city offered for offline map
// download (id, name, size of its map data in bytes).
package com.baidu.mapapi;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size;
}

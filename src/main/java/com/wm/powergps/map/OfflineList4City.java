/*
 * Holds one city's id, name, size and download flag.
 */
package com.wm.powergps.map;

/**
 * 用来在ListView上显示城市信息
 */
class OfflineList4City {
  public int cityID = 0;
  public String cityName = "";
  public int citySize = 0;
  public boolean hasDownload = false;
}

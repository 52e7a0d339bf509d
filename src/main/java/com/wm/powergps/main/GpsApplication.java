/*
 * Application subclass whose single instance is published in a static field. Activities and
 * services read and write its public fields directly: the shared map manager, the latest location
 * broadcast data, total distance, the selected route batch, screen and bar sizes, and the config
 * values that the tests show are saved on quit and restored on the next start.
 */
package com.wm.powergps.main;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.wm.powergps.app.BroadcastInfo;

import java.util.HashMap;

/**
 * 应用程序上下文：保存地图管理器、当前定位信息和配置参数，供各界面和服务共用。
 */
public class GpsApplication extends Application {
	/**
	 * Set in onCreate, so it stays null until the application object is created.
	 */
	public static GpsApplication gpsApp = null;

	public BMapManager mBMapMan = null;
	public LocationListener mLocationListener = null;
	// 最近一次定位信息，由服务更新
	public BroadcastInfo bci = new BroadcastInfo();
	public double totalDistance = 0;//总里程
	// -1 表示还没有选定路线批次
	public int curBatch = -1;
	// 当前显示的Tab界面
	public String TabhostName = "";
	/**
	 * Prefix of broadcast actions; SpeedActivity appends its simple class name to form the action
	 * it listens for.
	 */
	public final String BROADCAST_KEY = "com.wm.powergps.broadcast.";
	public String currentAddress = "";
	public long processStartTime = 0;
	// 读取数据时进度框至少显示的毫秒数
	public long processDelay = 500;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int TabHeight = 0;
	public int StatusBarHeight = 0;
	public Context context = null;

	// 配置参数：名称对应config表的cfg_name
	public final String cfg_compass_bg_name = "compass_bg";
	public int cfg_compass_bg_value = 0;
	public final String cfg_compass_scheme_name = "compass_scheme";
	public int cfg_compass_scheme_value = 0;
	public final String cfg_speed_bg_name = "speed_bg";
	public int cfg_speed_bg_value = 0;
	public final String cfg_is_save_data_name = "is_save_data";
	public boolean cfg_is_save_data_value = true;
	public final String cfg_run_onbackground_name = "run_onbackground";
	public boolean cfg_run_onbackground_value = false;
	public HashMap<String, String> cfg_hash = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		gpsApp = this;
		// One BMapManager is created at start and shared, e.g. PopupInfo passes it to
		// MKSearch.init.
		mBMapMan = new BMapManager(this);
	}
}

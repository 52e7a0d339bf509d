/*
 * Manages a text bubble laid over the map view. Callers set the bubble view and map, place it
 * either from absolute coordinates or from a touch minus status-bar and tab heights, and
 * popTextView writes title and text and attaches or re-lays the view. getCurrentLocationInfo
 * starts a reverse-geocode search whose MySearchListener receives this object and the what code,
 * so the bubble can be filled once the address arrives.
 */
package com.wm.powergps.app;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapView;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;
import com.wm.powergps.map.MySearchListener;

/**
 * 地图上的气泡(布局popview)：标题、内容和位置
 */
public class PopupInfo {
	// 地址查询完成时发给handler的消息
	private int what = 100;
	/**
	 * Pixel offsets of the bubble's top-left corner inside the map view.
	 */
	private int left = 0;
	private int top = 0;
	/**
	 * Both selfView and mapView must be set before popTextView shows anything.
	 */
	private View selfView = null;
	private MapView mapView = null;
	private String popTitle = "";
	private String popContext = "";

	public int getWhat() {
		return what;
	}
	public void setWhat(int what) {
		this.what = what;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public void setSelfView(View selfView) {
		this.selfView = selfView;
	}
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
	public void setPopTitle(String popTitle) {
		this.popTitle = popTitle;
	}
	public void setPopContext(String popContext) {
		this.popContext = popContext;
	}

	/**
	 * 重置气泡内容,等待地址查询结果
	 */
	public void initialPopupInfo() {
		// Placeholder text shown until the search listener fills in the address.
		popTitle = "位置信息";
		popContext = "正在查询当前地址,请稍等...";
	}

	/**
	 * 把气泡移到手指下(全屏界面,没有状态栏和Tab)
	 */
	public void updatePosition(int rawX, int rawY, int startX, int startY) {
		// Subtracting the start offsets places the bubble relative to the finger, e.g. raw (300,
		// 500) with start (40, 20) gives left 260, top 480.
		left = rawX - startX;
		top = rawY - startY;
		popTextView();
	}

	/**
	 * 把气泡移到手指下,减去状态栏和Tab的高度
	 */
	public void updatePosition(int rawX, int rawY, int startX, int startY, int tabHeight) {
		// Raw coordinates are screen-based, so the status bar and tab heights above the map are
		// removed first, e.g. rawY 500 with 25 and 60 becomes 415.
		updatePosition(rawX, rawY - GpsApplication.gpsApp.StatusBarHeight - tabHeight, startX, startY);
	}

	/**
	 * 在地图上显示气泡的当前内容;还没有标题时不显示
	 */
	public void popTextView() {
		// An empty title means there is nothing to show yet; initialPopupInfo or setPopTitle
		// supplies one.
		if (selfView == null || mapView == null || popTitle.length() == 0) {
			return;
		}
		((TextView) selfView.findViewById(R.id.bubbleTitleAtMap)).setText(popTitle);
		((TextView) selfView.findViewById(R.id.bubbleContextAtMap)).setText(popContext);
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, left, top, MapView.LayoutParams.TOP_LEFT);
		// The view is added only the first time; adding a view that already has a parent throws,
		// so later calls just update its layout.
		if (selfView.getParent() == null) {
			mapView.addView(selfView, params);
		} else {
			mapView.updateViewLayout(selfView, params);
		}
		selfView.setVisibility(View.VISIBLE);
	}

	/**
	 * 反查经纬度的地址,结果由MySearchListener填入气泡并通知handler
	 */
	public void getCurrentLocationInfo(Context _context, Handler handler, double lat, double lng) {
		// A new search is built for each query and tied to the application's shared BMapManager.
		MKSearch mkSearch = new MKSearch();
		mkSearch.init(GpsApplication.gpsApp.mBMapMan,
				new MySearchListener(_context, handler, what, this, lat, lng));
		mkSearch.reverseGeocode(MapTools.getGeoPoint(lat, lng));
	}
}

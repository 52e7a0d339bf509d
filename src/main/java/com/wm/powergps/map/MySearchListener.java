/*
 * Handles address results from the map search service. Up to two nearby points of interest become
 * numbered lines, which are stored in the shared PopupInfo and, when a POI list is present, as the
 * application's current address. It then posts the given message code so the UI can redraw the
 * popup. The route and POI search callbacks do nothing.
 */
package com.wm.powergps.map;

import android.content.Context;
import android.os.Handler;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.wm.powergps.app.PopupInfo;
import com.wm.powergps.app.Tools;
import com.wm.powergps.main.GpsApplication;

public class MySearchListener implements MKSearchListener {
	private String tag = MySearchListener.class.getSimpleName();
	Context context = null;
	MapView mapView = null;
	double destLat = 0;
	double destLng = 0;
	PopupInfo popupInfo = null;
	String infoContext = "";
	String infoTitle = "位置信息";
	Handler handler = null;
	int what = 0;

	public MySearchListener(Context _context, Handler _handler, int _what,
			PopupInfo _popupInfo, double _destLat, double _destLng) {
		this.context = _context;
		this.popupInfo = _popupInfo;
		this.destLat = _destLat;
		this.destLng = _destLng;
		this.handler = _handler;
		this.what = _what;
	}

	public void onGetAddrResult(MKAddrInfo res, int error) {
		// A null result returns before the popup is touched, so no message is posted and the popup
		// keeps its old text.
		if (res == null) {
			return;
		}
		GpsApplication gpsApp = GpsApplication.gpsApp;
		if (res.poiList != null) {
			// 最多取前两个周边POI
			int i = 0;
			infoContext = "";
			for (MKPoiInfo poiInfo : res.poiList) {
				i++;
				// Two POIs A at a and B at b give "1)A,a\n2)B,b\n"; an empty list leaves the
				// string empty.
				infoContext += String.valueOf(i) + ")" + poiInfo.name + ","
						+ poiInfo.address + "\n";
				if (i >= 2)
					break;
			}
			// Cuts only the final newline, and only when there is text.
			if (infoContext.length() > 0)
				infoContext = infoContext.substring(0, infoContext.length() - 1);
			// The fallback message below is shown in the popup but never stored as the current
			// address.
			gpsApp.currentAddress = infoContext;
		} else {
			infoContext = "网络问题，不能查到当前地址信息";
		}
		popupInfo.setPopTitle(infoTitle);
		popupInfo.setPopContext(infoContext);
		// Posted after both setters, so the handler sees the new title and text.
		Tools.sendMessage(handler, what);
	}

	/**
	 * Left empty: this listener acts only on address results.
	 */
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
	}

	public void onGetPoiResult(MKPoiResult res, int type, int error) {
	}

	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
	}

	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	}
}

/*
 * Shows a map activity centred on a fixed point at zoom level 17, with built-in zoom controls, and
 * attaches a hidden popup view to the map. onCreate binds the activity to the application's map
 * manager and starts it. onPause stops that same manager and onResume starts it again, so whether
 * the manager runs follows whether this activity is in the foreground.
 */
package com.wm.powergps.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;

public class ItemizedOverlayDemo extends MapActivity {
	/**
	 * Static field, so it holds the map view of the most recently created instance of this
	 * activity.
	 */
	static MapView mMapView = null;// 地图主控件

	/**
	 * Given in degrees. onCreate multiplies by 1E6 and truncates to the integer form GeoPoint
	 * takes, so 31.257277 becomes 31257277.
	 */
	private double mLat1 = 31.257277;// 原点纬度
	private double mLon1 = 121.501347;// 原点经度

	public View popView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_map);
		GpsApplication app = (GpsApplication) this.getApplication();
		// 初始化地图Activity，如果使用地图sdk，此句必不可少
		super.initMapActivity(app.mBMapMan);
		// This start is in addition to the one in onResume, which runs after onCreate returns.
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		
		// 获取百度Map的UI对象
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);// 加入缩放控件
		mMapView.setDrawOverlayWhenZooming(true);// 加入缩放动画
		// 可用mapView.getController()得到mapController来同时进行整个地图的控制。
		// 设置地图的中心点
		GeoPoint p = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
		mMapView.getController().setCenter(p);
		// animateTo()方法一样的作用，其效果是移动过去
		mMapView.getController().setZoom(17);// 设置地图的缩放级别
		// 创建一个Drawable
		Drawable mark = getResources().getDrawable(R.drawable.delete);
		// 设置Drawable的左、上、右、下边的距离
		mark.setBounds(0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight());

		// Called only after mMapView is assigned, because initPopview adds the popup as a child of
		// it.
		initPopview();
	}

	@Override
	protected void onPause() {
		GpsApplication app = (GpsApplication) this.getApplication();
		// Stops the shared manager while the activity is in the background; onResume restarts it.
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		GpsApplication app = (GpsApplication) this.getApplication();
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void initPopview() {
		// 得到layout
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent; the MapView.LayoutParams passed to addView below supply its
		// layout.
		popView = inflater.inflate(R.layout.popview, null);
		// 显示图层
		mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));// LayoutParams初始化
		// 设置默认不显示图层
		popView.setVisibility(View.GONE);// 默认不可视
	}
}

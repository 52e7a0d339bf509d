/*
 * Geographic helpers for the map screens. Static methods compute the great-circle distance and
 * average speed between fixes, turn degrees into the map library's micro-degree GeoPoint, and
 * build or refill a single-marker overlay. The instance method drawRoute swaps any earlier
 * RouteOverlay for a new one, centres on the first point and redraws. RouteOverlay then reprojects
 * its copied points to pixels on every draw, so the line follows panning and zooming.
 */
package com.wm.powergps.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.wm.powergps.map.MyItemizedOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地图工具：两点距离、速度、坐标转换、标注和画路线
 */
public class MapTools {
	// 地球半径,单位米
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * Degrees to radians, e.g. 180 becomes π.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 两个经纬度之间的球面距离
	 * 
	 * @return 距离,单位米
	 */
	public static double distance4TwoPoints(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula: a and b are the latitude and longitude differences in radians, s is
		// the central angle, and the result is s times the radius. For example, two points 0.1°
		// apart in latitude on one meridian give a = s ≈ 0.0017453 and a distance ≈ 11132 m.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 根据距离和用时计算速度
	 * 
	 * @param distance 距离,单位米
	 * @param timeMillis 用时,单位毫秒
	 * @return 速度,单位公里/小时;用时不大于0时返回0
	 */
	public static double speed4TwoPoints(double distance, long timeMillis) {
		if (timeMillis <= 0) {
			return 0;
		}
		// Metres per millisecond equals kilometres per second, so multiplying by 3600 gives km/h;
		// 1000 m in 60000 ms gives 1000 / 60000 * 3600 = 60 km/h.
		return distance / timeMillis * 3600;
	}

	/**
	 * 经纬度(度)转为GeoPoint(微度)
	 */
	public static GeoPoint getGeoPoint(double lat, double lng) {
		// The cast truncates toward zero, so 22.1234567° becomes 22123456 micro-degrees and any
		// digits beyond the sixth decimal are lost.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/**
	 * 用指定图标生成标注层
	 */
	public static MyItemizedOverlay getOverLay(Context context, int drawableId) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		// A Drawable with no bounds draws at zero size, so it gets its intrinsic size here;
		// MyItemizedOverlay then shifts it with boundCenterBottom.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return new MyItemizedOverlay(context, drawable);
	}

	/**
	 * 在标注层上标记一个点(唯一标注),标注层不在地图上时加入地图
	 */
	public static void addMarkerAtMap(MapView mapView, MyItemizedOverlay overlay, GeoPoint point,
			String title, String snippet) {
		// Clearing first leaves exactly one marker on this overlay, and the contains check keeps
		// repeated calls from adding the same overlay to the map twice.
		overlay.clear();
		overlay.addOverlay(new OverlayItem(point, title, snippet));
		if (!mapView.getOverlays().contains(overlay)) {
			mapView.getOverlays().add(overlay);
		}
		mapView.invalidate();
	}

	/**
	 * 在地图上画出路线,替换之前画的路线
	 */
	public void drawRoute(MapView mapView, MapController mapController, List<GeoPoint> points) {
		// Removing through the iterator avoids a ConcurrentModificationException; every earlier
		// RouteOverlay goes, while overlays of other types stay.
		Iterator<Overlay> it = mapView.getOverlays().iterator();
		while (it.hasNext()) {
			if (it.next() instanceof RouteOverlay) {
				it.remove();
			}
		}
		mapView.getOverlays().add(new RouteOverlay(points));
		// With an empty list the map is not re-centred; the new overlay is still added but draws
		// nothing.
		if (points.size() > 0) {
			mapController.setCenter(points.get(0));
		}
		mapView.invalidate();
	}

	/**
	 * 路线层：按地图投影把各点连成线
	 */
	static class RouteOverlay extends Overlay {
		private List<GeoPoint> points;
		private Paint paint = new Paint();

		RouteOverlay(List<GeoPoint> _points) {
			// Copying the list means later changes to the caller's list do not alter the drawn
			// route.
			points = new ArrayList<GeoPoint>(_points);
			paint.setColor(Color.BLUE);
			// setColor also sets alpha, so the alpha of 160 out of 255 must come after it to make
			// the line semi-transparent.
			paint.setAlpha(160);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			paint.setAntiAlias(true);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// The shadow pass is skipped, and fewer than two points leave nothing to connect.
			if (shadow || points.size() < 2) {
				return;
			}
			Projection projection = mapView.getProjection();
			Path path = new Path();
			Point p = new Point();
			for (int i = 0; i < points.size(); i++) {
				// One Point object is reused for every conversion; the first point starts the path
				// and each later one extends it with a straight segment.
				projection.toPixels(points.get(i), p);
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			canvas.drawPath(path, paint);
		}
	}
}

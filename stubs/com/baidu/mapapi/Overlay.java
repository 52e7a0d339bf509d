// Stand-in for the Baidu map SDK's Overlay: a layer drawn over the map by MapView.onDraw.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	/** Draws nothing by default. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Not handled by default. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}

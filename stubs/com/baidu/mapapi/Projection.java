// Stand-in for the Baidu map SDK's Projection: converts between GeoPoints and pixel
// positions inside a MapView.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	/** Fills out (or a new Point when out is null) with the view pixel of in and returns it. */
	Point toPixels(GeoPoint in, Point out);

	/** The GeoPoint at view pixel (x, y). */
	GeoPoint fromPixels(int x, int y);
}

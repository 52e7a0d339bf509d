/*
 * OverlayItem subclass whose touch handler only prints a trace line and returns false, leaving the
 * event unconsumed.
 */
package com.wm.powergps.map;

import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class MyOverlayItem extends OverlayItem {

	public MyOverlayItem(GeoPoint point, String Title, String Snippet) {
		super(point, Title, Snippet);
	}

	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("onTouchEvent");
	    return false;
	}
}

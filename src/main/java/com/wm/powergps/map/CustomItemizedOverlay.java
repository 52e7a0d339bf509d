/*
 * Marker overlay identical to MyItemizedOverlay; it only takes the drawable and context in the
 * opposite order.
 */
package com.wm.powergps.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 多个标注点的标注层
 */
public class CustomItemizedOverlay extends MyItemizedOverlay {
	public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
		super(context, defaultMarker);
	}
}

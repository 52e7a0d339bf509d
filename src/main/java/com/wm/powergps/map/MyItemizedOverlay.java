/*
 * Backs the map library's ItemizedOverlay with its own list of OverlayItems drawn with one marker
 * image. Each add or clear calls populate so the library re-reads size and createItem.
 */
package com.wm.powergps.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * 地图标注层：用同一个图标显示加入的标注点
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Context context, Drawable defaultMarker) {
		// boundCenterBottom sets the marker bounds so the image's bottom centre sits on the point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate has to follow every list change, or the overlay keeps drawing the old items.
		populate();
	}

	// 清除全部标注点
	public void clear() {
		mOverlays.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}

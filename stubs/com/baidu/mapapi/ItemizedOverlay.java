// Stand-in for the Baidu map SDK's ItemizedOverlay: an Overlay holding the items that
// populate() collects from createItem, drawing a marker at each item's pixel.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	/** defaultMarker may be null: items without a marker of their own are then not drawn. */
	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Collects createItem(0 .. size()-1); call it after the items change. */
	protected final void populate() {
		int n = size();
		List<Item> collected = new ArrayList<Item>(n);
		for (int i = 0; i < n; i++) {
			collected.add(createItem(i));
		}
		items = collected;
	}

	/** The i-th item collected by the last populate(). */
	public Item getItem(int i) {
		return items.get(i);
	}

	/** Sets the bounds so that the marker's bottom centre lies at (0,0); returns the marker. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			marker.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return marker;
	}

	/** Not handled by default. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Draws each item's marker (its own or the default) at the item's pixel, using its bounds. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point pixel = new Point();
		for (Item item : items) {
			if (item == null || item.getPoint() == null) {
				continue;
			}
			Drawable marker = item.getMarker(0);
			if (marker == null) {
				marker = defaultMarker;
			}
			if (marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), pixel);
			int saved = canvas.save();
			canvas.translate(pixel.x, pixel.y);
			marker.draw(canvas);
			canvas.restoreToCount(saved);
		}
	}
}

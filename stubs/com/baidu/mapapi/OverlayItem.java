// Stand-in for the Baidu map SDK's OverlayItem: one marked point (with title and snippet) of
// an ItemizedOverlay, optionally with its own marker.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker = null;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** A marker for this item only; null means the overlay's default marker. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The item's own marker (the state set is ignored), or null. */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}

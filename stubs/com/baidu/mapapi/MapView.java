// Stand-in for the Baidu map SDK's MapView: a ViewGroup keeping a centre, a zoom level and a
// list of overlays; it paints a plain background, then each overlay, and lays out child views
// by MapView.LayoutParams (at a GeoPoint or at a view position). No map tiles are drawn.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private static final int STREET_COLOR = 0xFFEFEBE2;
	private static final int SATELLITE_COLOR = 0xFF3B4A3A;

	// Tiananmen, Beijing, until a caller sets a centre.
	private GeoPoint center = new GeoPoint(39908700, 116397500);
	private int zoom = 12;
	private boolean traffic = false;
	private boolean satellite = false;
	private boolean builtInZoomControls = false;
	private boolean drawOverlayWhenZooming = false;

	private final MapController controller = new MapController(this);
	private final Projection projection = new LinearProjection();
	private final List<Overlay> overlays = new OverlayList();

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			requestLayout();
			invalidate();
		}
	};

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	/** A live projection: it always uses the current centre, zoom and size of this view. */
	public Projection getProjection() {
		return projection;
	}

	/** The overlays, drawn in list order; adding or removing redraws the map. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Kept only: the stand-in draws no traffic layer. */
	public void setTraffic(boolean on) {
		traffic = on;
	}

	/** Satellite mode paints a darker background. */
	public void setSatellite(boolean on) {
		satellite = on;
		refresh();
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/** The stand-in has no zoom controls to show; kept for the callers. */
	public void displayZoomControls(boolean takeFocus) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming = on;
	}

	/** Used by MapController: a null point keeps the centre; zoom is clamped to 3..19. */
	void moveTo(GeoPoint point, int zoomLevel) {
		if (point != null) {
			center = point;
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		refresh();
	}

	/** Re-lays out the children placed on the map and redraws, from any thread. */
	private void refresh() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			refresh.run();
		} else {
			post(refresh);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOR : STREET_COLOR);
		// A copy, so an overlay may change the list while being drawn.
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point anchor = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.mode == LayoutParams.MODE_MAP) {
				projection.toPixels(lp.point != null ? lp.point : center, anchor);
			} else {
				anchor.set(lp.x, lp.y);
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = anchor.x;
			if ((lp.alignment & LayoutParams.RIGHT) != 0) {
				left = anchor.x - w;
			} else if ((lp.alignment & LayoutParams.CENTER_HORIZONTAL) != 0) {
				left = anchor.x - w / 2;
			}
			int top = anchor.y;
			if ((lp.alignment & LayoutParams.BOTTOM) != 0) {
				top = anchor.y - h;
			} else if ((lp.alignment & LayoutParams.CENTER_VERTICAL) != 0) {
				top = anchor.y - h / 2;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0,
				LayoutParams.TOP_LEFT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
		return new LayoutParams(p.width, p.height, 0, 0, LayoutParams.TOP_LEFT);
	}

	/**
	 * Where a child of the MapView goes: MODE_MAP at the pixel of a GeoPoint (the map centre when
	 * the point is null), MODE_VIEW at (x, y) of the view. The alignment tells which point of the
	 * child sits there: LEFT/RIGHT/CENTER_HORIZONTAL edge or centre, TOP/BOTTOM/CENTER_VERTICAL;
	 * a missing horizontal or vertical part means LEFT or TOP.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;

		public static final int LEFT = 0x01;
		public static final int RIGHT = 0x02;
		public static final int CENTER_HORIZONTAL = 0x04;
		public static final int TOP = 0x08;
		public static final int BOTTOM = 0x10;
		public static final int CENTER_VERTICAL = 0x20;
		public static final int CENTER = CENTER_HORIZONTAL | CENTER_VERTICAL;
		public static final int TOP_LEFT = TOP | LEFT;
		public static final int BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;

		public GeoPoint point = null;
		public int x = 0;
		public int y = 0;
		public int alignment;
		public int mode;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_VIEW;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	/**
	 * Linear projection: the map centre sits at the view's centre, 256 * 2^zoom / 360 pixels per
	 * degree on both axes, y growing southwards. fromPixels then toPixels gives back the same pixel.
	 */
	private class LinearProjection implements Projection {
		private double pixelsPerDegree() {
			return 256.0 * Math.pow(2, zoom) / 360.0;
		}

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double ppd = pixelsPerDegree();
			GeoPoint c = center;
			double dLng = (in.getLongitudeE6() - c.getLongitudeE6()) / 1E6;
			double dLat = (in.getLatitudeE6() - c.getLatitudeE6()) / 1E6;
			out.x = getWidth() / 2 + (int) Math.round(dLng * ppd);
			out.y = getHeight() / 2 - (int) Math.round(dLat * ppd);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double ppd = pixelsPerDegree();
			GeoPoint c = center;
			long lngE6 = c.getLongitudeE6() + Math.round((x - getWidth() / 2) * 1E6 / ppd);
			long latE6 = c.getLatitudeE6() - Math.round((y - getHeight() / 2) * 1E6 / ppd);
			return new GeoPoint((int) latE6, (int) lngE6);
		}
	}

	/** The overlay list: an ArrayList that redraws the map when it changes. */
	private class OverlayList extends AbstractList<Overlay> {
		private final ArrayList<Overlay> list = new ArrayList<Overlay>();

		@Override
		public Overlay get(int index) {
			return list.get(index);
		}

		@Override
		public int size() {
			return list.size();
		}

		@Override
		public void add(int index, Overlay overlay) {
			list.add(index, overlay);
			refresh();
		}

		@Override
		public Overlay set(int index, Overlay overlay) {
			Overlay old = list.set(index, overlay);
			refresh();
			return old;
		}

		@Override
		public Overlay remove(int index) {
			Overlay old = list.remove(index);
			refresh();
			return old;
		}
	}
}

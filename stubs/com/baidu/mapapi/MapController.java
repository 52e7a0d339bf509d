// Stand-in for the Baidu map SDK's MapController: moves the centre and changes the zoom level
// of its MapView (animateTo simply sets the centre).
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	/** No animation in the stand-in: the centre is set at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Sets the zoom level, clamped to 3..19, and returns the level now in use. */
	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	/** One level in; false when already at the closest level. */
	public boolean zoomIn() {
		int before = mapView.getZoomLevel();
		return setZoom(before + 1) != before;
	}

	/** One level out; false when already at the farthest level. */
	public boolean zoomOut() {
		int before = mapView.getZoomLevel();
		return setZoom(before - 1) != before;
	}
}

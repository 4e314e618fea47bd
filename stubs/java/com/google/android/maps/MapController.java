// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView.
package com.google.android.maps;

public class MapController {

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point);
	}

	/**
	 * No animation: the map jumps to the point.
	 */
	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}

	public int setZoom(int zoomLevel) {
		mapView.zoomTo(zoomLevel);
		return mapView.getZoomLevel();
	}

	/**
	 * Moves the centre by x, y pixels at the current zoom.
	 */
	public void scrollBy(int x, int y) {
		mapView.scrollMapBy(x, y);
	}
}

// Stand-in for the Google Maps v1 add-on's MapView: a plain View without tiles. It keeps the
// centre, the zoom and the overlay list, projects a GeoPoint to pixels with Web Mercator around the
// centre (256-pixel tiles, a world 256 * 2^zoom pixels wide), and onDraw fills a plain background
// and draws the overlays in list order. Subclasses may override onDraw (e.g. to turn the canvas).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final int BACKGROUND = 0xFFE8E4DC;
	private static final double MAX_LATITUDE = 85.05112878;

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * No zoom controls are drawn.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * There are no tiles to switch.
	 */
	public void setSatellite(boolean on) {
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = (int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0);
				out.y = (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0);
				return out;
			}
		};
	}

	protected void moveTo(GeoPoint point) {
		center = point;
		invalidate();
	}

	protected void zoomTo(int zoomLevel) {
		zoom = zoomLevel;
		invalidate();
	}

	protected void scrollMapBy(int x, int y) {
		double size = worldSize();
		double lon = (worldX(center) + x) / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (worldY(center) + y) / size))));
		moveTo(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
	}

	private double worldSize() {
		return 256 * Math.pow(2, zoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		long when = getDrawingTime();
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false, when);
		}
	}
}

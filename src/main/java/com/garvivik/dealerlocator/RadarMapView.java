/*
 * Square map view drawn turned by the compass bearing that RadarActivity sets.
 */
package com.garvivik.dealerlocator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

/**
 * The radar's map: a square map view that turns with the compass. A bearing of 90 (the phone faces
 * east) turns the map by -90 about its centre, so north on the map points to the real north.
 * getLastRot() tells the turn of the last drawing, which the overlays undo for their icons.
 */
public class RadarMapView extends MapView {

	private float bearing;
	private float lastRot;

	public RadarMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
		invalidate();
	}

	public float getLastRot() {
		return lastRot;
	}

	// As high as wide, so its centre is the centre of the radar circle in the top square.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stored before drawing, so overlays drawn inside super.onDraw read the turn of this same
		// frame.
		lastRot = -bearing;
		// save and restore keep the turn from affecting anything drawn after the map.
		canvas.save();
		canvas.rotate(lastRot, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
		canvas.restore();
	}
}

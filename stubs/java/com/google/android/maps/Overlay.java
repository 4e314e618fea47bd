// Stand-in for the Google Maps v1 add-on's Overlay: something a MapView draws over the map. As in
// the real API the long form calls the three-argument form and returns false (no redraw asked).
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}

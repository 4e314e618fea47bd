// Stand-in for the Google Maps v1 add-on's Projection: turns a GeoPoint into screen pixels of the
// MapView that gave it (MapView.getProjection).
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/**
	 * Writes the pixel of in into out (a new Point when out is null) and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);
}

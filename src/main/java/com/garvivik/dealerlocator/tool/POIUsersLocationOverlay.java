/*
 * Draws a caller-supplied bitmap centred on a stored position, using the draw variant that takes a
 * time and returns the base overlay's result. Unlike the other point overlays here it applies no
 * rotation and no Paint, and it keeps its bitmap per instance rather than in a static field.
 */
package com.garvivik.dealerlocator.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class POIUsersLocationOverlay extends Overlay{

	private double latitude;
	private double longitude;
	private double accuracy;
	
	private Point center;
	private Point left;
	
	private Bitmap myBitmap;
	
	public POIUsersLocationOverlay(double latitude, double longitude, double accuracy, Bitmap bitmap) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.myBitmap = bitmap;
	}
	
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			
		float [] results = new float[1];
		
		center = new Point();
		left = new Point();
		
		Projection projection = mapView.getProjection();
		
		Location.distanceBetween(latitude, longitude, latitude, longitude + 1.0, results);
		float longitudeLineDistance = results[0];

		GeoPoint leftGeo = new GeoPoint((int) (latitude * 1E6), (int) ((longitude - accuracy / longitudeLineDistance) * 1E6));
		
		GeoPoint myLoc = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		
		projection.toPixels(leftGeo, left);
		projection.toPixels(myLoc, center);
		
		// Centring uses both width and height; a 30x40 bitmap at (100, 200) is drawn from (85,
		// 180).
		float x = center.x - myBitmap.getWidth()/2;
		float y = center.y - myBitmap.getHeight()/2;
		
		canvas.drawBitmap(myBitmap, x, y, null);

		return super.draw(canvas, mapView, shadow, when);
	}
	
}

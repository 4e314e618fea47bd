/*
 * Draws one icon bitmap on the map at a stored latitude and longitude, centred on that point's
 * pixel position and turned by the negative of the radar map view's last rotation. The constructor
 * keeps the coordinates and decodes the icon, and each draw call projects the point to pixels and
 * builds one matrix from a shift and a rotation.
 */
package com.garvivik.dealerlocator.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.RadarActivity;

public class POIFavouriteOverlay extends Overlay{

	private double latitude;
	private double longitude;
	private double accuracy;
	
	private Point center;
	
	/**
	 * Static, so each constructor decodes the resource anew and replaces the bitmap that every
	 * instance draws.
	 */
	private static Bitmap myBitmap;
	
	private Paint p = new Paint();
	
	public POIFavouriteOverlay(double latitude, double longitude, double accuracy, Context ctx) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		
		myBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.radar_favourite_smaller);
		
		p.setAntiAlias(false);
		p.setFilterBitmap(true);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		center = new Point();
		
		Projection projection = mapView.getProjection();
			
		// GeoPoint takes microdegrees and the cast truncates, so 48.1234567 becomes 48123456.
		GeoPoint myLoc = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

		projection.toPixels(myLoc, center);
		
		int iconWidth = myBitmap.getWidth();
		float x = center.x - iconWidth / 2;
		float y = center.y - iconWidth / 2;
		
		Matrix matrixTotal = new Matrix();
		
		Matrix matrixOuter = new Matrix();
		matrixOuter.setTranslate(x, y);
	
		float mapRotation = RadarActivity.mapView.getLastRot();
		
		Matrix matrixInner = new Matrix();
		
		matrixInner.setTranslate(iconWidth / 2, iconWidth / 2);
		matrixInner.setRotate(-mapRotation, iconWidth / 2, iconWidth / 2);
		// The inner rotation acts first, in bitmap space, then the outer shift places the top-left
		// corner at (x, y).
		matrixTotal.setConcat(matrixOuter, matrixInner);
		canvas.drawBitmap(myBitmap, matrixTotal, p);
		
		super.draw(canvas, mapView, shadow);
	}
}

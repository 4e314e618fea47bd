/*
 * Marks a single map point with an icon, centred on the point's projected pixel position and
 * rotated against the radar map view's last rotation. The coordinates are fixed at construction
 * and the icon is decoded into a static field, so all instances share the last decoded bitmap.
 * Each redraw projects again, so the icon follows panning and zooming.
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

public class POINearestOverlay extends Overlay{

	private double latitude;
	private double longitude;
	private double accuracy;
	
	private Point center;
	
	private static Bitmap myBitmap;
	
	private Paint p = new Paint();
	
	public POINearestOverlay(double latitude, double longitude, double accuracy, Context ctx) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		
		myBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.radar_nearest_smaller);

		p.setAntiAlias(false);
		p.setFilterBitmap(true);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		center = new Point();
		
		Projection projection = mapView.getProjection();
		
		GeoPoint myLoc = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		
		projection.toPixels(myLoc, center);
		
		int iconWidth = myBitmap.getWidth();
		// Width serves both offsets, so the icon is centred on the point only when square; a
		// 40-pixel icon at (100, 200) starts at (80, 180).
		float x = center.x - iconWidth / 2;
		float y = center.y - iconWidth / 2;
		
		Matrix matrixTotal = new Matrix();
		
		Matrix matrixOuter = new Matrix();
		matrixOuter.setTranslate(x, y);
	
		// The angle comes from the radar activity's static map view, not from the mapView
		// argument.
		float mapRotation = RadarActivity.mapView.getLastRot();
		
		Matrix matrixInner = new Matrix();
		
		matrixInner.setTranslate(iconWidth / 2, iconWidth / 2);
		matrixInner.setRotate(-mapRotation, iconWidth / 2, iconWidth / 2);
		matrixTotal.setConcat(matrixOuter, matrixInner);
		canvas.drawBitmap(myBitmap, matrixTotal, p);

		super.draw(canvas, mapView, shadow);
	}
}

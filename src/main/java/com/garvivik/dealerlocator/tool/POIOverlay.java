/*
 * Draws an icon at a stored latitude and longitude, centred on that point's pixel position. A
 * constructor flag chooses between two paths in draw: one composes a shift with a rotation against
 * the radar map view's last rotation, and the other applies only the shift. The icon lives in a
 * static field that each constructor overwrites with a freshly decoded copy.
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

public class POIOverlay extends Overlay{

	private double latitude;
	private double longitude;
	private boolean isRotatable = false;
	
	private Point center;
	private Point left;
	
	private static Bitmap myBitmap;
	
	private Paint p = new Paint();
	
	public POIOverlay(double latitude, double longitude, boolean isRotatable, Context ctx) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.isRotatable = isRotatable;
		
		myBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.radar_workshop_smaller);

		p.setAntiAlias(false);
		p.setFilterBitmap(true);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		center = new Point();
		
		Projection projection = mapView.getProjection();
		
		// Degrees are scaled to microdegrees and truncated, as GeoPoint takes integers.
		GeoPoint myLoc = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		
		projection.toPixels(myLoc, center);
		
		int iconWidth = myBitmap.getWidth();
		float x = center.x - iconWidth / 2;
		float y = center.y - iconWidth / 2;
		
		Matrix matrixTotal = new Matrix();
		
		Matrix matrixOuter = new Matrix();
		matrixOuter.setTranslate(x, y);
		
		// When false, only the shift is applied, so the icon keeps its bitmap orientation whatever
		// the map's rotation.
		if (isRotatable) {
			float mapRotation = RadarActivity.mapView.getLastRot();
			Matrix matrixInner = new Matrix();
			
			matrixInner.setTranslate(iconWidth / 2, iconWidth / 2);
			matrixInner.setRotate(-mapRotation, iconWidth / 2, iconWidth / 2);
			// The rotation about the icon's middle runs first, then the outer shift moves the
			// top-left corner to (x, y).
			matrixTotal.setConcat(matrixOuter, matrixInner);
			canvas.drawBitmap(myBitmap, matrixTotal, p);
		}else {
			canvas.drawBitmap(myBitmap, matrixOuter, p);
		}
		
		super.draw(canvas, mapView, shadow);
	}
}

/*
 * Draws a patterned overlay stretched to the display, with a transparent circle cut into it so
 * that whatever lies below the view shows through. Attaching decodes and stretches the pattern,
 * then prepares a canvas and a clearing paint over it. Each draw cuts the circle into that bitmap
 * and paints the bitmap at the origin. The circle's centre and radius sit in static fields, are
 * read through the static getters, and stay 0 until the first draw.
 */
package com.garvivik.dealerlocator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.RadarActivity;

public class BackgroundPattern extends View {
	
	Context 	context;
	Bitmap 		overlay,overlay2,overlayDefault;
	
	private static int top;

	Canvas overlayCanvas;
	Paint pCircle;
	/**
	 * Static, so every instance shares one value: the one the most recent draw computed.
	 */
	private static int drilledCircleCenterX;
	private static int drilledCircleCenterY;
	private static int drilledCircleRadius;

	int mapWidth, mapHeight;
	int emergencyBarHeight;
	
	int scrWidth,scrHeight;
	Bitmap backgroundBitmap;
	
	public static int getT(){
		return top;
	}

	public BackgroundPattern(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public BackgroundPattern(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BackgroundPattern(Context context) {
		super(context);
		this.context = context;
	}
	
	public static int getdrilledCircleCenterX(){
		return drilledCircleCenterX;
	}
	
	public static int getdrilledCircleCenterY(){
		return drilledCircleCenterY;
	}
	
	public static int getdrilledCircleRadius(){
		return drilledCircleRadius;
	}
	
	@Override
	public void onAttachedToWindow() {
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		scrWidth = display.getWidth();
		scrHeight = display.getHeight(); 

	 	BitmapFactory.Options opts2 = new BitmapFactory.Options();
		opts2.outWidth = scrWidth;
		opts2.outHeight = scrHeight;
		opts2.inScaled = true;
		
		overlay = BitmapFactory.decodeResource(getResources(), R.drawable.bgr_pattern,opts2).copy(Bitmap.Config.ARGB_8888, true);
		
		int height = overlay.getHeight();
		int width = overlay.getWidth();
		// Each axis scales on its own, so the aspect ratio is not kept: a 320x480 pattern on a
		// 480x800 display scales by 1.5 and by about 1.67.
		float scaleWidth = ((float) scrWidth) / width;
		float scaleHeight = ((float) scrHeight) / height;
		
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(overlay, 0, 0, width, height, matrix, true);
		overlay = resizedBitmap;
		overlayCanvas = new Canvas(overlay);
		
		// transparent paint that punches a hole into the overlay
		pCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC writes the transparent colour straight into the pixels instead of blending it, so
		// drawing with this paint clears them; with blending, a transparent paint would change
		// nothing.
		pCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		pCircle.setColor(Color.TRANSPARENT);
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mapWidth <= 0)
			mapWidth = RadarActivity.mapView.getWidth();
		
		// Both centre coordinates use half the width, so the circle touches the left, right and
		// top edges; a 480-wide screen gives centre (240, 240) and radius 240 - (int) 4.8 = 236.
		drilledCircleCenterX = scrWidth / 2; 
		drilledCircleCenterY = scrWidth / 2; 
		drilledCircleRadius = (scrWidth / 2) - ((int) ((scrWidth* 0.01)));
		overlayCanvas.drawCircle(drilledCircleCenterX, drilledCircleCenterY, drilledCircleRadius, pCircle);

		// Draw the overlay
		canvas.drawBitmap(overlay,0,0, null);
		
	}
}

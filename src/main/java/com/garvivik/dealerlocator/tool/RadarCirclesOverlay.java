/*
 * Paints the radar screen over the map: a background stretched to the display, an optional
 * sweeper, and a ring image on top, each turned by the negative of the radar map view's last
 * rotation. The constructor must run after RadarActivity's static map view and orientation flag
 * are set, since it reads both. It decodes the shared static bitmaps, rescales the background,
 * fixes the ring offsets and starts a timer whose counter spins the sweeper. That timer keeps
 * running until stopSweeperUpdates is called.
 */
package com.garvivik.dealerlocator.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.RadarActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RadarCirclesOverlay extends Overlay{

	private float mapRotation;
	private int deltaX;
	private int deltaY;
	private boolean isOrientationSensorSupported;

	private Context context;
	
	int mapWidth;
	
	private static Bitmap myBitmapRadarBg;
	private static Bitmap myRescaledBitmapRadarBg;
	private static Bitmap myBitmapRadarCircles;
	private static Bitmap myBitmapRadarSweeper;

	private Paint p = new Paint();

	private int radarWidth;
	
	int sweepAngle = 0;
	private Timer timer;
	
	public RadarCirclesOverlay(Context ctx) {
		myBitmapRadarBg = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bgr_pattern);
		myBitmapRadarCircles = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.radar_circles_new_smaller);
		myBitmapRadarSweeper = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.radar_sweeper_square);
		this.context = ctx;
		// Read once here, so later changes to the activity's flag do not affect drawing.
		isOrientationSensorSupported = RadarActivity.isOrientationSensorSupported;
		
		p.setAntiAlias(false);
		p.setFilterBitmap(true);
		
		reScaleBackgroundImg();
		initRadarValues();
		provideSweeperWithUpdate();
	}
	
	/**
	 * Works only once an instance exists, since the ring bitmap is decoded in the constructor and
	 * the field is null before that.
	 */
	public static int radarCirclesWidthGetter() {
		return myBitmapRadarCircles.getWidth();
	}

	/**
	 * Stretches the background to the display without keeping its aspect ratio: a 100x200 pattern
	 * on a 480x800 display scales by 4.8 and 4.0.
	 */
	private void reScaleBackgroundImg() {
		
		int backgroundImgWidth = myBitmapRadarBg.getWidth();
		int backgroundImgHeight = myBitmapRadarBg.getHeight();
		Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int devWidth = display.getWidth();
		int devHeight = display.getHeight();
		
		float scaleWidth = ((float) devWidth)/backgroundImgWidth;
		float scaleHeight = ((float) devHeight)/backgroundImgHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		myRescaledBitmapRadarBg = Bitmap.createBitmap(myBitmapRadarBg, 0, 0, backgroundImgWidth, backgroundImgHeight, matrix, true);
	}
	
	/**
	 * Centres the ring image horizontally and uses the same offset vertically; a 480-pixel-wide
	 * display and a 400-pixel ring give deltaX = deltaY = 40.
	 */
	private void initRadarValues() {
		if (radarWidth <= 0) {
			mapWidth = RadarActivity.mapView.getWidth();
				
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int windowWidth = display.getWidth();
			int radarWidth = myBitmapRadarCircles.getWidth();
			
			deltaX = (windowWidth - radarWidth) / 2;
			deltaY = (windowWidth - radarWidth) / 2;		
		}
	}
	
	private void provideSweeperWithUpdate() {
		// The counter rises by one every 15 ms, about 67 per second, and runs on the timer's own
		// thread. Draw adds it as degrees, so the sweeper turns roughly 67 degrees per second on
		// top of the compass rotation. It runs until stopSweeperUpdates.
		int delay = 0;
		int period = 15;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
		    public void run() {
		    		sweepAngle++;
		    }
		}, delay, period);
	}
	
	/**
	 * Ends the sweeper's timer thread; the radar screen calls it when it is destroyed.
	 */
	public void stopSweeperUpdates() {
		timer.cancel();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		
		mapRotation = RadarActivity.mapView.getLastRot();
		
		/*paint background*/
		Matrix bgMatrix = new Matrix();
		mapWidth = RadarActivity.mapView.getWidth();
		// The pivot uses the map width for both coordinates, so a 480-pixel-wide map turns the
		// background about (240, 240).
		bgMatrix.setRotate(-mapRotation, mapWidth / 2, mapWidth / 2);
		canvas.drawBitmap(myRescaledBitmapRadarBg, bgMatrix, p);
		/*paint background*/
	
		if (isOrientationSensorSupported) {
			/*paint RadarSweeper*/
			Matrix matrixRadarSweeperTotal = new Matrix();
			
			Matrix matrixRadarSweeperOuter = new Matrix();
			matrixRadarSweeperOuter.setTranslate(deltaX, deltaY);
			
			Matrix matrixRadarSweeperInner = new Matrix();
			
			int iconWidth = myBitmapRadarSweeper.getWidth();
			matrixRadarSweeperInner.setTranslate(iconWidth / 2, iconWidth / 2);
			// The sweep counter adds to the map rotation, so the sweeper keeps spinning while the
			// map is still.
			matrixRadarSweeperInner.setRotate(-mapRotation+sweepAngle, iconWidth / 2, iconWidth / 2);
			
			matrixRadarSweeperTotal.setConcat(matrixRadarSweeperOuter, matrixRadarSweeperInner);
			canvas.drawBitmap(myBitmapRadarSweeper, matrixRadarSweeperTotal, p);
			/*paint RadarSweeper*/
		}
		
		/*paint circles*/
		Matrix matrixRadarCirclesTotal = new Matrix();
		
		// Drawn after the sweeper so the rings lie on top of it.
		Matrix matrixRadarCirclesOuter = new Matrix();
		matrixRadarCirclesOuter.setTranslate(deltaX, deltaY);
		
		Matrix matrixRadarCirclesInner = new Matrix();
		
		int iconWidth = myBitmapRadarCircles.getWidth();
		matrixRadarCirclesInner.setTranslate(iconWidth / 2, iconWidth / 2);
		matrixRadarCirclesInner.setRotate(-mapRotation, iconWidth / 2, iconWidth / 2);
		
		// The ring's rotation runs first, then the shift by (deltaX, deltaY) places it.
		matrixRadarCirclesTotal.setConcat(matrixRadarCirclesOuter, matrixRadarCirclesInner);
		canvas.drawBitmap(myBitmapRadarCircles, matrixRadarCirclesTotal, p);
		/*paint circles*/
		super.draw(canvas, mapView, shadow);
	}	
}

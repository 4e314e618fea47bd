/*
 * Small helpers: a blank check and an e-mail check for forms, the two-way mapping between radar
 * range in km and settings seekbar progress, and rounding a bitmap's corners.
 */
package com.garvivik.dealerlocator.httpUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.regex.Pattern;

public class Utils {

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	/*
	 * Null or only spaces counts as empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean emailValidation(String email) {
		// The pattern is anchored at both ends, so the whole string must match; the callers shown
		// check isEmpty first.
		return EMAIL_PATTERN.matcher(email).matches();
	}

	/*
	 * Progress of the snap point for a radar range in km: 10, 50, 100 and 500 sit at 0, 100, 200
	 * and 300. The seekbar of settings.xml has max 300, so its step (max / 3) is 100 and the last
	 * snap point, max, is exactly 3*step.
	 */
	public static int getSeekbarProgress(int range) {
		// Ranges between snap points round up, so 30 gives 100 (the 50 km point) and anything
		// above 100 gives 300.
		if (range <= 10)
			return 0;
		else if (range <= 50)
			return 100;
		else if (range <= 100)
			return 200;
		else
			return 300;
	}

	/*
	 * Radar range for a progress, with the same snapping as SettingsActivity: below step is 10,
	 * below 2*step is 50, below 3*step is 100, and from 3*step up to max is 500.
	 */
	public static int getRadarRange(int progress, int max, int step) {
		// With max 300 and step 100, progress 150 gives 50 and progress 300 gives 500.
		if (progress < step * 1)
			return 10;
		else if (progress < step * 2)
			return 50;
		else if (progress < step * 3)
			return 100;
		else
			return 500;
	}

	/*
	 * A copy of the bitmap with rounded corners.
	 */
	public static Bitmap roundCorner(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is an eighth of the width: an 80 px wide bitmap gets 10 px corners.
		float radius = bitmap.getWidth() / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was painted, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}

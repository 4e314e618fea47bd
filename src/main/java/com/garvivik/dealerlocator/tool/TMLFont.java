package com.garvivik.dealerlocator.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Caches one typeface per file-name suffix in static fields. Each is loaded from assets on first
 * use and reused by every later call.
 */
public class TMLFont {

	private static Typeface regularTypeface = null;
	private static Typeface boldTypeface = null;
	
	public final static String FONTS_FOLDER = "fonts/";

	public final static String PATH_HELVETICA_NEUE= FONTS_FOLDER+"HelveticaNeue.ttf";
	public final static String PATH_HELVETICA_NEUE_BOLD = FONTS_FOLDER+"HelveticaNeueBold.ttf";

	public static final void setFont(Activity activity, int tvId, String fontPath) {
	
		// The id must exist in the activity's current layout. Otherwise findViewById returns null
		// and setTypeface throws.
		TextView tv = (TextView) activity.findViewById(tvId);
		// Matching uses only the suffix. The first path ending in "Neue.ttf" fixes regularTypeface,
		// and later paths with that suffix get the cached face. A path with neither suffix leaves
		// the view unchanged, and a null path throws.
		if(fontPath.endsWith("Neue.ttf"))
		{
			if(regularTypeface == null)
			{
				regularTypeface = Typeface.createFromAsset(activity.getAssets(),fontPath);
			}
			tv.setTypeface(regularTypeface);
		}
		else if(fontPath.endsWith("NeueBold.ttf"))
		{
			if(boldTypeface == null)
			{
				boldTypeface = Typeface.createFromAsset(activity.getAssets(),fontPath);
			}
			tv.setTypeface(boldTypeface);
		}
	}
	
	// set Font to TextView
	public static final void setFont(Activity activity,TextView tv , String fontPath) {
	
		// Same suffix rules and cache as the id-based overload, but the caller supplies the view.
		if(fontPath.endsWith("Neue.ttf"))
		{
			if(regularTypeface == null)
			{
				regularTypeface = Typeface.createFromAsset(activity.getAssets(),fontPath);
			}
			tv.setTypeface(regularTypeface);
		}
		else if(fontPath.endsWith("NeueBold.ttf"))
		{
			if(boldTypeface == null)
			{
				boldTypeface = Typeface.createFromAsset(activity.getAssets(),fontPath);
			}
			tv.setTypeface(boldTypeface);
		}
	}
	
	// returns the cached typeface for the given font path, or null if unknown
	public static Typeface getTypeface(Context ctx, String fontPath) {

		Typeface tf = null;
		if(fontPath.endsWith("Neue.ttf"))
		{
			if(regularTypeface == null)
			{
				regularTypeface = Typeface.createFromAsset(ctx.getAssets(),fontPath);
			}
			tf = regularTypeface;
		}else if(fontPath.endsWith("NeueBold.ttf"))
		{
			if(boldTypeface == null)
			{
				boldTypeface = Typeface.createFromAsset(ctx.getAssets(),fontPath);
			}
			tf = boldTypeface;
		}
		return tf;

	}
}

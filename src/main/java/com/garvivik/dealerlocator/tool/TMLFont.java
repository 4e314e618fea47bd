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

	private static Typeface tf1 = null;
	private static Typeface tf2 = null;
	
	public final static String FONTS_FOLDER = "fonts/";

	public final static String PATH_HELVETICA_NEUE= FONTS_FOLDER+"HelveticaNeue.ttf";
	public final static String PATH_HELVETICA_NEUE_BOLD = FONTS_FOLDER+"HelveticaNeueBold.ttf";

	public static final void setFont(Activity activity, int tvId, String fontPath) {
	
		// The id must exist in the activity's current layout. Otherwise findViewById returns null
		// and setTypeface throws.
		TextView tv = (TextView) activity.findViewById(tvId);
		// Matching uses only the suffix. The first path ending in "Neue.ttf" fixes tf1, and later
		// paths with that suffix get the cached face. A path with neither suffix leaves the view
		// unchanged, and a null path throws.
		if(fontPath.endsWith("Neue.ttf"))
		{
			if(tf1 == null)
			{
				tf1 = Typeface.createFromAsset(activity.getAssets(),fontPath);
			}
			tv.setTypeface(tf1);
		}
		else if(fontPath.endsWith("NeueBold.ttf"))
		{
			if(tf2 == null)
			{
				tf2 = Typeface.createFromAsset(activity.getAssets(),fontPath);
			}
			tv.setTypeface(tf2);
		}
	}
	
	// set Font to TextView
	public static final void setFont(Activity activity,TextView tv , String fontPath) {
	
		// Same suffix rules and cache as the id-based overload, but the caller supplies the view.
		if(fontPath.endsWith("Neue.ttf"))
		{
			if(tf1 == null)
			{
				tf1 = Typeface.createFromAsset(activity.getAssets(),fontPath);
			}
			tv.setTypeface(tf1);
		}
		else if(fontPath.endsWith("NeueBold.ttf"))
		{
			if(tf2 == null)
			{
				tf2 = Typeface.createFromAsset(activity.getAssets(),fontPath);
			}
			tv.setTypeface(tf2);
		}
	}
	
	// returns the cached typeface for the given font path, or null if unknown
	public static Typeface getTypeface(Context ctx, String fontPath) {

		Typeface tf = null;
		if(fontPath.endsWith("Neue.ttf"))
		{
			if(tf1 == null)
			{
				tf1 = Typeface.createFromAsset(ctx.getAssets(),fontPath);
			}
			tf = tf1;
		}else if(fontPath.endsWith("NeueBold.ttf"))
		{
			if(tf2 == null)
			{
				tf2 = Typeface.createFromAsset(ctx.getAssets(),fontPath);
			}
			tf = tf2;
		}
		return tf;

	}
}

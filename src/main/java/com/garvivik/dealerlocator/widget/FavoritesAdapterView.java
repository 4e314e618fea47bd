/*
 * Builds one row of the favourites list from a saved Favourite, reusing the service and sales row
 * layout, alternating background and upper-cased, length-limited city and name. The distance is
 * computed on the spot from the favourite's stored coordinates against the user's last known
 * position, using the platform's distance routine. It is then shown in kilometres or miles
 * according to the stored preference.
 */
package com.garvivik.dealerlocator.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvivik.dealerlocator.ApplicationEx;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.tool.TMLFont;
import com.garvivik.dealerlocator.xmlUtil.Favourite;

import java.text.DecimalFormat;

public class FavoritesAdapterView extends RelativeLayout {

	Context context;
	private static final DecimalFormat oneDigit = new DecimalFormat("0.0");
	
	public FavoritesAdapterView(Context context,Favourite f, int position) {
		super(context);
		
		if (position % 2 == 1)
			setBackgroundResource(R.drawable.listselector_odd);
		else
			setBackgroundResource(R.drawable.listselector_even);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listview_servicesales, this);
		// The dealer id becomes the row's tag, readable later with getTag.
		setTag(f.getDealerid());
		
		// city
		TextView textCity = (TextView)findViewById(R.id.txtCity);
		textCity.setTextSize(16f);
		TMLFont.setFont((Activity) context, textCity, "fonts/HelveticaNeueBold.ttf");
		String txt = f.getCity();
		// City and name are read without a null check, so both must be non-null. The limits are 18
		// characters for the city and 20 for the name, each followed by "..." when cut, so a
		// 25-character city shows as 21 characters.
		if (txt.length() > 18)
			txt = txt.substring(0, 18) + "...";
		textCity.setText(txt.toUpperCase());
		
		// name
		TextView textName = (TextView)findViewById(R.id.txtName);
		textName.setTextSize(14f);
		TMLFont.setFont((Activity) context, textName, "fonts/HelveticaNeue.ttf");
		txt = f.getName();
		if (txt.length() > 20)
			txt = txt.substring(0, 20) + "...";
		textName.setText(txt.toUpperCase());
		
		// range distance
		TextView textRangeDist = (TextView)findViewById(R.id.txtRangeDist);
		textRangeDist.setTextSize(14f);
		TMLFont.setFont((Activity) context, textRangeDist, "fonts/HelveticaNeue.ttf");
		
		// range unit
		TextView textRangeUnit = (TextView)findViewById(R.id.txtRangeUnit);
		textRangeUnit.setTextSize(14f);
		TMLFont.setFont((Activity) context, textRangeUnit, "fonts/HelveticaNeue.ttf");
		
		String kmOrMiles;
		
		double latitudeFav = f.getLatitude();
		double longitudeFav = f.getLongitude();
		double userLocLatitude = POIModel.lastKnownLatitude;
		double userLocLongitude = POIModel.lastKnownLongitude;
		
		double distance;
		
			// -1 in either user coordinate means no known position: the row shows N/A and leaves
			// the unit label untouched.
			if (userLocLatitude != -1 && userLocLongitude != -1) {
				
				distance = calculateGeoDistance(latitudeFav, longitudeFav, userLocLatitude, userLocLongitude);
				
		    	SharedPreferences prefs = context.getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		    	
		    	boolean is_miles = prefs.getBoolean("kmmiles", false);
		    	
		    	if (is_miles) {
		    		// miles
		    		
		    		kmOrMiles = "" + oneDigit.format((distance/1000)*ApplicationEx.MILES_CONVERTER);
		    		textRangeUnit.setText( getResources().getString(R.string.v_012_mi) );
		    		
		    	} else {
		    		kmOrMiles = "" + oneDigit.format(distance/1000);
		    		textRangeUnit.setText( getResources().getString(R.string.v_012_km) );
		    	}
		    	
		    	
			} else {
				kmOrMiles = "N/A";
			}

			textRangeDist.setText(kmOrMiles);
				

	}
	

	/**
	 * Returns the distance in metres between the two points, taken from the first result slot;
	 * slots 1 and 2 receive the initial and final bearings. Any exception leaves the 0 default,
	 * which the row prints as "0.0".
	 */
	private double calculateGeoDistance(double latitudeFav, double longitudeFav, double userLocLatitude, double userLocLongitude) {

		
		double d = 0;
		
		try{
			float[] result = new float[3];
			Location.distanceBetween(latitudeFav, longitudeFav, userLocLatitude, userLocLongitude, result);
			d = result[0];
		} catch(Exception e){
			// do nothing
		}

		return d;
	}
	

}

/*
 * Builds one row of a single-country service and sales list for one ServiceSales entry, in the
 * same row layout and style as the other list rows. The distance is computed from the entry's own
 * latitude and longitude against the user's last known position rather than taken from the entry.
 * Its unit labels come from their own string resources. Both city and name are limited to 18
 * characters here.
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
import com.garvivik.dealerlocator.poi.ServiceSales;
import com.garvivik.dealerlocator.tool.TMLFont;

import java.text.DecimalFormat;

public class SingleCountryServiceSalesAdapterView extends RelativeLayout {

	Context context;
	private static final DecimalFormat oneDigit = new DecimalFormat("0.0");
	
	public SingleCountryServiceSalesAdapterView(Context context,ServiceSales ss, int position) {
		super(context);
		
		if (position % 2 == 1)
			setBackgroundResource(R.drawable.listselector_odd);
		else
			setBackgroundResource(R.drawable.listselector_even);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listview_servicesales, this);
		// The entry id becomes the row's tag, readable later with getTag.
		setTag(ss.getId());
		
		// city
		TextView textCity = (TextView)findViewById(R.id.txtCity);
		textCity.setTextSize(16f);
		// The context is cast to Activity, so the row must be created with an Activity context.
		TMLFont.setFont((Activity) context, textCity, "fonts/HelveticaNeueBold.ttf");
		// City and name may be null; the label then keeps its layout text. Cut values keep 18
		// characters and gain "...", so a 30-character name shows as 21 characters.
		String txt = ss.getCity();
		if (txt != null){
			if (txt.length() > 18)
				txt = txt.substring(0, 18) + "...";
			textCity.setText(txt.toUpperCase());
		}
		
		// name
		TextView textName = (TextView)findViewById(R.id.txtName);
		textName.setTextSize(14f);
		TMLFont.setFont((Activity) context, textName, "fonts/HelveticaNeue.ttf");
		txt = ss.getName();
		if (txt != null){
			if (txt.length() > 18)
				txt = txt.substring(0, 18) + "...";
			textName.setText(txt.toUpperCase());
		}
		
		// range distance
		TextView textRangeDist = (TextView)findViewById(R.id.txtRangeDist);
		textRangeDist.setTextSize(14f);
		TMLFont.setFont((Activity) context, textRangeDist, "fonts/HelveticaNeue.ttf");
		
		// range unit
		TextView textRangeUnit = (TextView)findViewById(R.id.txtRangeUnit);
		textRangeUnit.setTextSize(14f);
		TMLFont.setFont((Activity) context, textRangeUnit, "fonts/HelveticaNeue.ttf");
		
		String kmOrMiles;
		
		double latitude = ss.getLatitude();
		double longitude = ss.getLongitude();
		
		double userLocLatitude = POIModel.lastKnownLatitude;
		double userLocLongitude = POIModel.lastKnownLongitude;
		
		double distance;
		
			// Both user coordinates must differ from -1, the unknown-position mark, or the
			// distance reads N/A and the unit label is left as inflated.
			if (userLocLatitude != -1 && userLocLongitude != -1) {
				
				distance = calculateGeoDistance(latitude, longitude, userLocLatitude, userLocLongitude);
				
		    	SharedPreferences prefs = context.getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		    	
		    	boolean is_miles = prefs.getBoolean("kmmiles", false);
		    	
		    	// The metres are shown to one decimal: 1960 m prints as "2.0" km. In miles, the
		    	// kilometres are first multiplied by the app's converter; an unset preference
		    	// means kilometres.
		    	if (is_miles) {
		    		// miles
		    		
		    		kmOrMiles = "" + oneDigit.format((distance/1000)*ApplicationEx.MILES_CONVERTER);
		    		textRangeUnit.setText( getResources().getString(R.string.v_014_mi) );
		    		
		    	} else {
		    		kmOrMiles = "" + oneDigit.format(distance/1000);
		    		textRangeUnit.setText( getResources().getString(R.string.v_014_km) );
		    	}  	
		    	
			} else {
				kmOrMiles = "N/A";
			}

			textRangeDist.setText(kmOrMiles);
			

	}
	

	/**
	 * Returns the metres between the two points from the first slot of the result array, or 0 if
	 * the call throws, which the row then prints as "0.0".
	 */
	private double calculateGeoDistance(double latitude, double longitude, double userLocLatitude, double userLocLongitude) {

		
		double d = 0;
		
		try{
			float[] result = new float[3];
			Location.distanceBetween(latitude, longitude, userLocLatitude, userLocLongitude, result);
			d = result[0];
		} catch(Exception e){
			// do nothing
		}

		return d;
	}
	

}

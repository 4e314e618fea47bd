/*
 * Builds one row of the service and sales list for a single ServiceSales entry. It inflates the
 * shared row layout into itself and fills the city and name labels in upper case, within length
 * limits. It shows the distance from the user's last known position in kilometres or miles. The
 * distance comes precomputed from the entry, and the unit choice comes from a stored preference.
 */
package com.garvivik.dealerlocator.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvivik.dealerlocator.ApplicationEx;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.poi.ServiceSales;
import com.garvivik.dealerlocator.tool.TMLFont;

import java.text.DecimalFormat;

public class CustomAdapterView extends RelativeLayout {

	Context context;
	private static final DecimalFormat oneDigit = new DecimalFormat("0.0");
	
	public CustomAdapterView(Context context,ServiceSales ss, int position) {
		super(context);
		
		// Alternates the background by parity: positions 0, 2, 4 get the even selector and 1, 3, 5
		// get the odd one.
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
		// The context is cast to Activity, so the row must be created with an Activity context or
		// this throws.
		TMLFont.setFont((Activity) context, textCity, "fonts/HelveticaNeueBold.ttf");
		String txt = ss.getCity();
		if (txt != null){
			// Long cities are cut to 18 characters plus "...", so a 25-character city shows as 21
			// characters; a null city leaves the label as the layout defines it.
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
			if (txt.length() > 20)
				txt = txt.substring(0, 20) + "...";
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
		
		double userLocLatitude = POIModel.lastKnownLatitude;
		double userLocLongitude = POIModel.lastKnownLongitude;
		
		double distance;
		
			// -1 in either coordinate marks an unknown position; the distance then reads N/A and
			// the unit label keeps its layout text.
			if (userLocLatitude != -1 && userLocLongitude != -1) {
				
				// use distance from UserLocation to ServiceSales
				distance = ss.getDistanceFromUser();
				
		    	SharedPreferences prefs = context.getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		    	
		    	boolean is_miles = prefs.getBoolean("kmmiles", false);
		    	
		    	// The distance is treated as metres: 12345 becomes 12.345 km, which the "0.0"
		    	// format prints as "12.3". The miles branch multiplies the kilometres by the app's
		    	// converter first, and an unset preference means kilometres.
		    	if (is_miles) {
		    		// miles
		    		
		    		kmOrMiles = "" + oneDigit.format((distance/1000)*ApplicationEx.MILES_CONVERTER);
		    		textRangeUnit.setText( getResources().getString(R.string.v_013_mi) );
		    		
		    	} else {
		    		kmOrMiles = "" + oneDigit.format(distance/1000);
		    		textRangeUnit.setText( getResources().getString(R.string.v_013_km) );
		    	}  	
		    	
			} else {
				kmOrMiles = "N/A";
			}

			textRangeDist.setText(kmOrMiles);
			

	}
	
	
	
}

/*
 * Shows one dealer's name, address, phone number and service tags, and lets the user call it or
 * leave. The dealer is not passed in the Intent. It is read from the static
 * POIDetailAndMapActivity.currentPOI, so that field must be set before this screen opens. onCreate
 * sorts the dealer into one of four service and sales cases. determineTags turns that case into
 * truck, bus and engines flags, and setTags enables or disables each icon and its label together.
 * The back, cancel and call handlers play the click sound and log an analytics event.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.tool.TMLFont;

public class CallDealerActivity extends Activity
{
	private String phoneNr = null;
	private ApplicationEx app;
	
	private Button bt_back;
	private Button bt_call_detail_cancel;
	private LinearLayout ll_call_detail_call;

	private TextView tv_call_detail_name;
	private TextView tv_call_detail_address;
	private TextView tv_call_detail_phone;
	private TextView tv_24h;
	private TextView tv_sales;
	
	private ImageView iv_24h;
	private ImageView iv_sales;
	
	//Tags
	private ImageView serviceTagTruckImg;
	private ImageView serviceTagBusImg;
	private ImageView serviceTagEnginesImg;
	
	private TextView serviceTagTruckTxt;
	private TextView serviceTagBusTxt;
	private TextView serviceTagEnginesTxt;
	
	private TextView serviceSalesTxt;
	private ImageView serviceSalesImg;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.call_detail);
        app = (ApplicationEx) getApplication(); // The grand daddy app
        
		// Each getter below runs on this object, so it must not be null when the screen is
		// created.
		POI poi = POIDetailAndMapActivity.currentPOI;
		
		// Back button -> activity.finish()
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    app.playSound(ApplicationEx.sound_click);
				finish();
				FlurryAgent.logEvent("CALL_DEALER_BACK_PRESSED");
			}
		});

		tv_call_detail_name = (TextView) findViewById(R.id.tv_call_detail_name);
		tv_call_detail_address = (TextView) findViewById(R.id.tv_call_detail_address);
		tv_call_detail_phone = (TextView) findViewById(R.id.tv_call_detail_phone);

		tv_call_detail_name.setText(poi.getName());
		tv_call_detail_address.setText(poi.getAdress1() + ", " + poi.getCity());
		// Check if normal phone, if not; night phone.
		phoneNr = poi.getPhone();
		if (phoneNr == null)
		{
			// The night number is used only when the regular number is null. It becomes the single
			// number both shown and dialled.
			phoneNr = poi.getPhoneNight();
		}

		// The number is shown as stored, including any "(0)". Only callNumber strips that part.
		tv_call_detail_phone.setText(phoneNr);
		
		
		// Service tags
		serviceSalesTxt = (TextView) findViewById(R.id.serviceSalesTxt);
		
		TMLFont.setFont(this, serviceSalesTxt, "fonts/HelveticaNeueBold.ttf" );
		
		// Size and colour are set after the custom font so this banner stands out as white bold
		// text.
		serviceSalesTxt.setTextSize(14.0f);
		serviceSalesTxt.setTextColor(Color.WHITE);
		
		RelativeLayout rl_detail_view_service_tags = (RelativeLayout) findViewById(R.id.rl_detail_view_service_tags);
		
		serviceTagTruckImg  = (ImageView) findViewById(R.id.serviceTagTruckImg);
		serviceTagBusImg    = (ImageView) findViewById(R.id.serviceTagBusImg);
		serviceTagEnginesImg = (ImageView) findViewById(R.id.serviceTagEnginesImg);
		
		serviceTagTruckTxt   = (TextView) findViewById(R.id.serviceTagTruckTxt);
		serviceTagBusTxt     = (TextView) findViewById(R.id.serviceTagBusTxt);
		serviceTagEnginesTxt = (TextView) findViewById(R.id.serviceTagEnginesTxt);
		
		TMLFont.setFont(this, serviceTagTruckTxt, "fonts/HelveticaNeueBold.ttf" );
		TMLFont.setFont(this, serviceTagBusTxt, "fonts/HelveticaNeueBold.ttf" );
		TMLFont.setFont(this, serviceTagEnginesTxt, "fonts/HelveticaNeueBold.ttf" );
		
		// Codes the dealer's offering for determineTags: 1 is service and sales, 2 is service
		// only, 3 is sales only, and -1 is neither. Each branch sets the banner text to the
		// matching string in upper case.
		int caseServiceSales = -1;
		
		if (poi.isSales() && poi.isService()) 
		{
			serviceSalesTxt.setText(getString(R.string.v_015_service_and_sales_available).toUpperCase());
			caseServiceSales = 1;
			determineTags(caseServiceSales, poi);	
		} 	
		else if (poi.isService() && !poi.isSales())
		{
			serviceSalesTxt.setText(getString(R.string.v_015_service_available).toUpperCase());
			caseServiceSales = 2;
			determineTags(caseServiceSales, poi);
		}
		else if (!poi.isService() && poi.isSales())
		{
			serviceSalesTxt.setText(getString(R.string.v_015_sales_available).toUpperCase());
			caseServiceSales = 3;
			determineTags(caseServiceSales, poi);
		}
		else
		{
			serviceSalesTxt.setText(getString(R.string.v_015_neither_service_nor_sales_available).toUpperCase());
			caseServiceSales = -1;
			determineTags(caseServiceSales, poi);
		}
					
		// The tag block is shown in all four cases. In the "neither" case its entries are only
		// disabled, not hidden.
		rl_detail_view_service_tags.setVisibility(View.VISIBLE);
		
		bt_call_detail_cancel = (Button) findViewById(R.id.bt_call_detail_cancel);
		bt_call_detail_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    app.playSound(ApplicationEx.sound_click);
				finish();
				FlurryAgent.logEvent("CALL_DEALER_CANCEL_PRESSED");
			}
		});

		ll_call_detail_call = (LinearLayout) findViewById(R.id.ll_call_detail_call);
		ll_call_detail_call.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    app.playSound(ApplicationEx.sound_click);
				callNumber();
				FlurryAgent.logEvent("CALL_DEALER_CALL_PRESSED");
			}
		});
    }
	
	/**
	 * Works out which of the three tags to enable from the offering code. Case 1 joins the service
	 * and sales flags with OR, so a dealer that sells trucks but has no truck service still gets
	 * the truck tag. Case 2 reads only the service flags, and case 3 reads only the sales flags.
	 * Any other code, including -1, disables all three.
	 */
	private void determineTags(int caseServiceSales, POI ss)
	{
		if (caseServiceSales == 1)
		{
			boolean truckTag  = false;
			boolean busTag    = false;
			boolean enginesTag = false;
			
			if (ss.hasServiceTruckTag() || ss.hasSalesTruckTag())
				truckTag = true; 
			
			if (ss.hasServiceBusTag() ||  ss.hasSalesBusTag())
				busTag = true;
			
			if (ss.hasServiceEnginesTag() || ss.hasSalesEnginesTag())
				enginesTag = true;
			
			setTags(truckTag, busTag, enginesTag);
		}
		else if (caseServiceSales == 2)
		{
			boolean truckTag  = false;
			boolean busTag    = false;
			boolean enginesTag = false;
			
			if (ss.hasServiceTruckTag())
				truckTag = true; 
			
			if (ss.hasServiceBusTag())
				busTag = true;
			
			if (ss.hasServiceEnginesTag())
				enginesTag = true;
			
			setTags(truckTag, busTag, enginesTag);
		}
		else if (caseServiceSales == 3)
		{
			boolean truckTag  = false;
			boolean busTag    = false;
			boolean enginesTag = false;
			
			if (ss.hasSalesTruckTag())
				truckTag = true; 
			
			if (ss.hasSalesBusTag())
				busTag = true;
			
			if (ss.hasSalesEnginesTag())
				enginesTag = true;
			
			setTags(truckTag, busTag, enginesTag);
		}	
		else
		{
			// With neither service nor sales, no flags are read at all, so nothing is shown as
			// available.
			serviceTagTruckImg.setEnabled(false);
			serviceTagTruckTxt.setEnabled(false);
			
			serviceTagBusImg.setEnabled(false);
			serviceTagBusTxt.setEnabled(false);
			
			serviceTagEnginesImg.setEnabled(false);
			serviceTagEnginesTxt.setEnabled(false);
		}
	}
	
	/**
	 * Each icon and its text label are always switched together, so the two halves of a tag never
	 * disagree.
	 */
	private void setTags(boolean setTruckTag, boolean setBusTag, boolean setEnginesTag)
	{
		if (setTruckTag)
		{
			serviceTagTruckImg.setEnabled(true);
			serviceTagTruckTxt.setEnabled(true);
		}
		else
		{
			serviceTagTruckImg.setEnabled(false);
			serviceTagTruckTxt.setEnabled(false);
		}
		
		if (setBusTag)
		{
			serviceTagBusImg.setEnabled(true);
			serviceTagBusTxt.setEnabled(true);
		}
		else
		{
			serviceTagBusImg.setEnabled(false);
			serviceTagBusTxt.setEnabled(false);
		}
		
		if (setEnginesTag)
		{
			serviceTagEnginesImg.setEnabled(true);
			serviceTagEnginesTxt.setEnabled(true);
		}
		else
		{
			serviceTagEnginesImg.setEnabled(false);
			serviceTagEnginesTxt.setEnabled(false);
		}
	}

	/**
	 * Writes the stripped number back into the field. After the first tap, "(0)" is gone and later
	 * taps dial the same number. The text view keeps the original form. ACTION_CALL dials directly
	 * and needs the CALL_PHONE permission.
	 */
	private void callNumber()
	{
		if (phoneNr.contains("(0)"))
		{
			phoneNr = phoneNr.replace("(0)", "");
		}
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNr)));
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The session opened here is closed in onStop, and the timed event started with true is
		// ended there by the same name.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		//log timed event
		FlurryAgent.logEvent("VIEW_CALL_DEALER_TIMED", true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		//timed event stopped
		FlurryAgent.endTimedEvent("VIEW_CALL_DEALER_TIMED");
		FlurryAgent.onEndSession(this);
	}
}

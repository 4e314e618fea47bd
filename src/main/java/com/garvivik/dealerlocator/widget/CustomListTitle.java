/*
 * Builds a list section header by inflating the title layout into itself. It sets the title in the
 * bold face and, when a non-empty description is given, the description in the regular face.
 */
package com.garvivik.dealerlocator.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.tool.TMLFont;

public class CustomListTitle extends LinearLayout {

	public CustomListTitle(Context context, String title, String desc) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listview_title, this);
		
		
		// title
		TextView textTitle = (TextView)findViewById(R.id.txtTitle);
		textTitle.setTextSize(14f);
		// The context is cast to Activity, so the header must be built with an Activity context.
		TMLFont.setFont((Activity) context, textTitle, "fonts/HelveticaNeueBold.ttf");
		textTitle.setText(title);
		
		// desc
		if (desc != null && desc.length() > 0){
			TextView textDesc = (TextView)findViewById(R.id.txtDesc);
			textDesc.setTextSize(14f);
			TMLFont.setFont((Activity) context, textDesc, "fonts/HelveticaNeue.ttf");
			textDesc.setText(desc);
		}

	}

}

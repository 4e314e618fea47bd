/*
 * A tappable bar that opens the call-assistance screen and logs an analytics event when pressed.
 * Once attached, it registers itself as its own click listener. The first time it draws, it
 * records its measured height in a static field that other classes read through getH.
 */
package com.garvivik.dealerlocator.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.CallAssistanceActivity;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.tool.TMLFont;

public class EmergencyBar extends RelativeLayout implements View.OnClickListener
{
	private static int barHeight;
	public static int getH(){
		return barHeight;
	}
	
	public EmergencyBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public EmergencyBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public EmergencyBar(Context context)
	{
		super(context);
	}

	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		setOnClickListener(this);
		
		Activity parent = ((Activity) getContext());

		TMLFont.setFont(parent, R.id.txtAssistance, "fonts/HelveticaNeueBold.ttf");

	}

	public void onClick(View v)
	{
		
		// Any failure in starting the screen or logging is printed and otherwise ignored; the
		// event is logged only after startActivity returns.
		try{
			Intent myIntent = new Intent(getContext(), CallAssistanceActivity.class);
			getContext().startActivity(myIntent);
			FlurryAgent.logEvent("LOCATOR_ASSISTANCE_PRESSED");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// Records the height once, on the first draw with a positive measured height, and it stays
		// 0 until then; a ViewGroup calls onDraw only when it draws itself, for example when it
		// has a background.
		if (barHeight <= 0)
			barHeight = this.getMeasuredHeight();
	}
}

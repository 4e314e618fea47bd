package com.garvivik.dealerlocator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * ImageView that rotates endlessly about its centre once it has a size.
 */
public class RadarSweepView extends ImageView {

	private boolean	sweepStarted;

	public RadarSweepView(Context context)
	{
		super(context);
		sweepStarted = false;
	}

	public RadarSweepView(Context context, AttributeSet attribset)
	{
		super(context, attribset);
		sweepStarted = false;
	}

	public RadarSweepView(Context context, AttributeSet attribset, int i)
	{
		super(context, attribset, i);
		sweepStarted = false;
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The measured size is set by super.onMeasure, before the first layout, so the start waits
		// for it. The flag stops repeated measure passes from starting another animation.
		if (!this.sweepStarted && getMeasuredWidth() > 0 && getMeasuredHeight() > 0)
		{
			this.sweepStarted = true;
			// The pivot is the view centre, taken from the size the view has when the animation
			// starts running: a 200x200 view turns about (100, 100). One linear turn per 4000 ms is
			// 90° per second.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(4000l);
			this.startAnimation(anim);
		}
	}
	

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
	}
}

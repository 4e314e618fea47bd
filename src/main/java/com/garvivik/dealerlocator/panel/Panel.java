/*
 * Toggles the content view between visible and gone on each tap of the handle view, and reports
 * every change to one optional listener. Both child views are looked up only once inflation has
 * finished. The panel therefore has to come from a layout that contains both ids, or the first
 * lookup result is null.
 */
package com.garvivik.dealerlocator.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garvivik.dealerlocator.R;

/**
 * A panel whose content (R.id.panelContent) opens and closes when its handle (R.id.panelHandle)
 * is tapped. It starts open.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	private View handle;
	private View content;
	/**
	 * Holds at most one listener. A later set replaces it, and null turns the reports off.
	 */
	private OnPanelListener panelListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		content.setVisibility(View.VISIBLE);
		handle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The state is read from the content's own visibility, so a visibility set from
				// outside is respected on the next tap.
				if (content.getVisibility() == View.VISIBLE) {
					content.setVisibility(View.GONE);
					if (panelListener != null) {
						panelListener.onPanelClosed(Panel.this);
					}
				} else {
					content.setVisibility(View.VISIBLE);
					if (panelListener != null) {
						panelListener.onPanelOpened(Panel.this);
					}
				}
			}
		});
	}
}

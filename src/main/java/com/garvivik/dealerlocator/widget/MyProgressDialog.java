/*
 * Creates a themed dialog, sets its title and cancel behaviour, adds a wrap-content ProgressBar as
 * its only content, and shows it.
 */
package com.garvivik.dealerlocator.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import com.garvivik.dealerlocator.R;

/**
 * A spinner without frame or title in the MyProgressDialog style. show() returns it already shown;
 * the caller dismisses it.
 */
public class MyProgressDialog extends Dialog {

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		// With cancelable false, the back key does not close it, so the caller's dismiss is the
		// only way out.
		dialog.setCancelable(cancelable);
		dialog.addContentView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}

	public MyProgressDialog(Context context) {
		super(context, R.style.MyProgressDialog);
	}
}

/*
 * Builds and shows a one-button alert inside its constructor. The instance holds nothing
 * afterwards.
 */
package com.garvivik.dealerlocator.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows an alert with one button as soon as it is created. With finishActivity set, dismissing the
 * alert (button or back key) also finishes the activity.
 */
public class AlertMessageDialog {

	public AlertMessageDialog(String title, String message, String buttonText, final boolean finishActivity, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The button only dismisses, which routes it through the dismiss listener below,
				// the single place that can finish the activity.
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		// Runs on every dismissal, however it happens. It finishes the activity only when
		// finishActivity was true.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (finishActivity) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}
}

// Stand-in for Fabric, the crash reporting set-up: with only writes the kits to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.d("Fabric", "started " + kit.getClass().getSimpleName());
		}
	}
}

// Stand-in for the Google Maps v1 add-on's MapActivity: the Activity that a screen holding a
// MapView extends. Nothing more than the abstract isRouteDisplayed.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}

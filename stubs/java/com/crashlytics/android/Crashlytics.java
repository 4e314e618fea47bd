// Stand-in for Crashlytics, a crash reporting service: a Kit that does nothing beyond being logged
// by Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

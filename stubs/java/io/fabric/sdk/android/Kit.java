// Stand-in for Fabric's Kit: a service that Fabric.with starts (here it only has a name in the log).
package io.fabric.sdk.android;

public abstract class Kit {
}

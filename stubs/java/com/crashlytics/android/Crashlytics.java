// Stand-in for the Crashlytics kit: an empty object to hand to Fabric.with. Not the real library.
package com.crashlytics.android;

public class Crashlytics {

	public Crashlytics() {
	}
}

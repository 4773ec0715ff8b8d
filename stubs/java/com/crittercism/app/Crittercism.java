// Stand-in for Crittercism crash reporting: initialize() does nothing. Not the real library.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	private Crittercism() {
	}

	public static void initialize(Context context, String appId) {
	}
}

// Stand-in for Fabric: with() accepts the kits and starts nothing. Not the real library.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private Fabric() {
	}

	public static void with(Context context, Object... kits) {
	}
}

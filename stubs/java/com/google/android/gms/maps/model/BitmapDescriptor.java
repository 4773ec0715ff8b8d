// Stand-in for Google Play services' BitmapDescriptor: holds either a bitmap or a drawable
// resource id. Not the real library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	/** The descriptor's own copy of the bitmap, or null when made from a resource. */
	public final Bitmap bitmap;
	/** The drawable resource id, or 0 when made from a bitmap. */
	public final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}

// Stand-in for Google Play services' CameraUpdate: holds the bounds and padding it was made
// from. Not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/**
	 * Real CameraUpdate exposes no fields.
	 */
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}
}

// Stand-in for Google Play services' UiSettings: only remembers the zoom controls flag.
// Not the real library.
package com.google.android.gms.maps;

public class UiSettings {

	public boolean zoomControlsEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}

// Stand-in for Google Play services' GoogleMap: draws nothing, but keeps what the app gives it
// (markers, last camera update, listeners) in public fields for tests. Not the real library.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	/** Markers in the order they were added. */
	public final List<Marker> markers = new ArrayList<Marker>();
	/** The last camera update passed to moveCamera, or null. */
	public CameraUpdate camera;
	public OnInfoWindowClickListener infoWindowClickListener;
	public InfoWindowAdapter infoWindowAdapter;

	private final UiSettings mUiSettings = new UiSettings();

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		// Real map throws if newLatLngBounds is applied before layout; this stub never does.
		camera = update;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}

// Stand-in for Google Play services' SupportMapFragment: a plain support Fragment that shows
// an empty FrameLayout and owns a recording GoogleMap. Not the real library; draws no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	// Created with the fragment, so getMap() is non-null as soon as the fragment exists.
	private final GoogleMap mMap = new GoogleMap();

	/**
	 * Unlike this, the real getMap() can return null.
	 */
	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}
}

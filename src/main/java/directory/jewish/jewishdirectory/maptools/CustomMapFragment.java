/*
 * Reports its GoogleMap from onActivityCreated, so the callback can fire again each time the
 * hosting activity is recreated.
 */
package directory.jewish.jewishdirectory.maptools;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that tells its parent fragment, or else its activity, when the map is ready.
 */
public class CustomMapFragment extends SupportMapFragment {

	public interface CustomMapFragmentInterface {
		void onCustomMapFragmentReady(GoogleMap googleMap);
	}

	public static CustomMapFragment newInstance() {
		return new CustomMapFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A nested map prefers its parent fragment; if that parent does not implement the
		// interface the activity is tried, and if neither does the map is not reported.
		Object host = getParentFragment() instanceof CustomMapFragmentInterface ? getParentFragment() : getActivity();
		if (host instanceof CustomMapFragmentInterface) {
			((CustomMapFragmentInterface) host).onCustomMapFragmentReady(getMap());
		}
	}
}

/*
 * Wraps the system LocationManager for the GPS and network providers. RegisterLocationUpdates
 * subscribes this object, onLocationChanged caches each fix and forwards it to the single
 * listener, and GetLastLocation answers from that cache or from the providers' stored fixes.
 * Updates are delivered on the main looper, so the listener runs on the UI thread. They keep
 * coming until UnregisterLocationUpdates is called.
 */
package directory.jewish.jewishdirectory.maptools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's GPS and network location, over LocationManager.
 */
public class MyLocationManager implements LocationListener {

	public interface MyLocationManagerInterface {
		void onUpdateLocation(Location loc);
	}

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager mLocationManager;
	private MyLocationManagerInterface mInterface;
	private Location mLastLocation;

	public MyLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Asks every enabled provider for updates; returns false when none is enabled. A null
	 * listener keeps the one given before.
	 */
	public boolean RegisterLocationUpdates(MyLocationManagerInterface listener, long minTime, float minDistance) {
		if (listener != null) {
			mInterface = listener;
		}
		boolean registered = false;
		for (String provider : PROVIDERS) {
			if (mLocationManager.isProviderEnabled(provider)) {
				// With both providers registered their fixes arrive interleaved, and any fix, even
				// a coarse network one, replaces mLastLocation.
				mLocationManager.requestLocationUpdates(provider, minTime, minDistance, this, Looper.getMainLooper());
				registered = true;
			}
		}
		return registered;
	}

	public void UnregisterLocationUpdates() {
		// removeUpdates detaches this object from every provider at once. The listener and the
		// cached fix are kept, so a later register resumes with them.
		mLocationManager.removeUpdates(this);
	}

	/**
	 * The last fix received, else the newest one an enabled provider knows, else null.
	 */
	public Location GetLastLocation() {
		if (mLastLocation != null) {
			return mLastLocation;
		}
		Location best = null;
		for (String provider : PROVIDERS) {
			if (mLocationManager.isProviderEnabled(provider)) {
				Location loc = mLocationManager.getLastKnownLocation(provider);
				// Picks the newest fix by getTime regardless of accuracy: a network fix at time
				// 200 beats a GPS fix at time 100.
				if (loc != null && (best == null || loc.getTime() > best.getTime())) {
					best = loc;
				}
			}
		}
		return best;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		if (mInterface != null) {
			mInterface.onUpdateLocation(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

/*
 * Keeps one process-wide location and a readable place name in static fields, and pushes both to
 * every registered listener. On creation the service asks the location manager for updates. If
 * that request fails, a runnable retries it every five seconds until it succeeds. Every fix goes
 * through doUpdateLocation, whether it comes from the manager, a forced lookup or a manual
 * setLocation. That method stores the fix, reverse-geocodes it into a place name and notifies the
 * listeners under the list's lock. Several static helpers use the manager without a null check, so
 * they rely on onCreate having run.
 */
package directory.jewish.jewishdirectory;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import directory.jewish.jewishdirectory.maptools.MyLocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyService extends Service implements MyLocationManager.MyLocationManagerInterface  {

	private static final String TAG = "MyService";
	private static final int GPS_CHECKER_TIMER = 5000;
	
	private static MyService msMyService;
	public static MyLocationManager mMyLocationManager;
	public static Location mLocation;
	public static String msLocationString = "Loading...";
	public static Context mContext;
	
	private static Handler mHandler = new Handler();

    public interface MyServiceInterface {
    	public void onLocationUpdated(final Location loc, String locationString);
    }
    
    public static ArrayList<MyServiceInterface> mMyServiceInterfaceList = new ArrayList<MyServiceInterface>();
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = this;
		msMyService = this;
		Log.e(TAG, "********onCreate**********");

		mMyLocationManager = new MyLocationManager(this);
        // A false result means registration did not take, so the checker is queued to try again
        // after GPS_CHECKER_TIMER milliseconds.
        boolean res = mMyLocationManager.RegisterLocationUpdates(this, 60*1000, 100);
        if (!res) {
        	mHandler.postDelayed(mGPSChecker, GPS_CHECKER_TIMER);
        }
	} 

	public static Location getGPSLocation() {
		if (mMyLocationManager != null) {
			return mMyLocationManager.GetLastLocation();
		}
		return null;
	}
	public static Location getLocation() {
		return mLocation;
	}
	
	/**
	 * The new listener is called at once with the manager's last location, which may be null, and
	 * the current string, so a late subscriber does not wait for the next fix.
	 */
	public static void addInterface(MyServiceInterface n) {
		synchronized (mMyServiceInterfaceList) {
			mMyServiceInterfaceList.add(n);
			if (mMyLocationManager != null) {
				n.onLocationUpdated(mMyLocationManager.GetLastLocation(), msLocationString);
			}
		}
	}
	public static void removeInterface(MyServiceInterface n) {
		synchronized (mMyServiceInterfaceList) {
			mMyServiceInterfaceList.remove(n);
		}
	}
	public static void doUpdateMyLocation() {
		if (mMyLocationManager != null) {
			Location location = mMyLocationManager.GetLastLocation();
			if (location != null) {
				doUpdateLocation(location, true, false);
			}
			else {
		        // With no cached fix, this asks for immediate updates with this service as
		        // callback. On failure, any pending checker is removed before posting, so only one
		        // retry stays queued.
		        boolean res = mMyLocationManager.RegisterLocationUpdates(msMyService, 0, 0);
		        if (!res) {
		        	mHandler.removeCallbacks(mGPSChecker);
		        	mHandler.postDelayed(mGPSChecker, GPS_CHECKER_TIMER);
		        }
			}
	        
		}
	}
	public static boolean RegisterLocationUpdates() {
        return mMyLocationManager.RegisterLocationUpdates(null, 0, 0);
		
	}
	public static void UnregisterLocationUpdates() {
        mMyLocationManager.UnregisterLocationUpdates();
	}
	
	/**
	 * Blocks the calling thread for up to the given number of seconds, polling once a second until
	 * the last location reports an accuracy of 10 or less. For example, 5 waits at most about five
	 * seconds. Whatever location is last after that, accurate or not, is pushed to listeners with
	 * a refreshed place name.
	 */
	public static Location GetAccurateLocation(int seconds) {
		if (mMyLocationManager != null) {
			for (int i= 0;i < seconds;i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Location loc = mMyLocationManager.GetLastLocation();
				if (loc != null && loc.hasAccuracy() && loc.getAccuracy() <= 10) {
					break;
				}
			}
			Location location = mMyLocationManager.GetLastLocation();
			if (location != null) {
				doUpdateLocation(location, true, true);
			}
			return location;
		}
		return null;
	}
	/**
	 * The caller supplies the place name here, and passing false to doUpdateLocation keeps that
	 * name instead of overwriting it with the geocoded one.
	 */
	public static void setLocation(double latitude, double longitude, String locationName) {
		Location loc = new Location("");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		msLocationString = locationName;
		if (loc != null) {
			doUpdateLocation(loc, false, false);
		}
	}

	/**
	 * Re-posts itself every five seconds while registration keeps failing, and stops re-posting
	 * once it succeeds.
	 */
	private static Runnable mGPSChecker = new Runnable() {
		  public void run() {
			  Log.e(TAG, "mGPSChecker run");
		      boolean res = mMyLocationManager.RegisterLocationUpdates(msMyService, 0, 0);
		      if (!res) {
		    	  mHandler.postDelayed(mGPSChecker, GPS_CHECKER_TIMER);
		      }
		  }
    };

	@Override
	public void onDestroy() {
		// Stops the retry loop and the location updates, and lets go of this service; the
		// geocoder goes on with the application's context.
		mHandler.removeCallbacks(mGPSChecker);
		mMyLocationManager.UnregisterLocationUpdates();
		msMyService = null;
		mContext = getApplicationContext();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops updates as soon as one fix arrives, so each registration delivers a single location,
	 * and later fixes need a new registration.
	 */
	@Override
	public void onUpdateLocation(Location loc) {
		Log.e(TAG, "onUpdateLocation!!!");
		mMyLocationManager.UnregisterLocationUpdates();
		doUpdateLocation(loc, true, false);
	}
	/**
	 * Asks the geocoder for at most one address. I/O and argument errors are only logged, and they
	 * then take the same path as an empty result.
	 */
	private static void doUpdateLocation(Location loc, boolean isUpdateLocationString, boolean toastMessage) {
		mLocation = loc;
		Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
		
		List<Address> addresses = null;
		try {

			addresses = geocoder.getFromLocation(loc.getLatitude(),
					loc.getLongitude(), 1);
		} catch (IOException ioException) {

			Log.e(TAG, "IO Exception in getFromLocation()");

			ioException.printStackTrace();

		} catch (IllegalArgumentException illegalArgumentException) {

			String errorString = "Illegal arguments "
					+ Double.toString(loc.getLatitude()) + " , "
					+ Double.toString(loc.getLongitude())
					+ " passed to address service";

			Log.e(TAG, errorString);

			illegalArgumentException.printStackTrace();

		}

		// If the reverse geocode returned an address
		if (addresses != null && addresses.size() > 0) {

			Address address = addresses.get(0);

			String addressText = "";

			// Builds the name from the locality (or the sub-locality if there is none) plus the
			// admin area. Both present give "City, Region", only the admin area gives "Region",
			// and neither gives an empty string.
			if (address.getLocality() != null)
				addressText += address.getLocality();
			else if (address.getSubLocality() != null)
				addressText += address.getSubLocality();
			if (address.getAdminArea() != null) {
				if (addressText.length() > 0)
					addressText += ", ";
				addressText += address.getAdminArea();
			}
			if (isUpdateLocationString) {
				msLocationString = addressText;
			}
			if (toastMessage) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 100);
			}
		} 
		else {
			// The "No address found" text replaces the name only when the caller allows the string
			// to be updated.
			if (isUpdateLocationString) {
				msLocationString = "No address found";
			}
		} 

		// Each listener receives the stored location and whatever string is current, which after
		// setLocation is the caller's own name.
		synchronized(mMyServiceInterfaceList) {
			for (MyServiceInterface n : mMyServiceInterfaceList) {
				n.onLocationUpdated(loc, msLocationString);
			}
		}

	}

}

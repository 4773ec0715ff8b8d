/*
 * Shows a splash layout with no action bar for three seconds, then opens MainActivity with
 * CLEAR_TOP and finishes itself, so Back from the main screen does not return here.
 */
package directory.jewish.jewishdirectory;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class Splashscreen extends BaseFragmentActivity
{
	private final String TAG = "Splashscreen";
	AlertDialog mAlertDialog;

	@Override
	public int getLayoutXML()
	{
		return R.layout.splashscreen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so it is already false while the base class creates the
		// screen.
		mHasActionBar = false;
		super.onCreate(savedInstanceState);

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Left with Back during the splash: the main screen stays closed.
				if (isFinishing())
				{
					return;
				}
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.e(TAG, "***onPause***");
		// Any open dialog is dismissed on pause and the field is cleared, so a later pause skips
		// it.
		if (mAlertDialog != null)
		{
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	private boolean isProviderEnabled()
	{
		LocationManager mLocationManager;
		mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		// True when either the GPS or the network location provider is enabled.
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}

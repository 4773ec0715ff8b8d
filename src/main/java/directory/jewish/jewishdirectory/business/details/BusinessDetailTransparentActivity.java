/*
 * Bridges a list row to the full detail screen. onCreate shows a wait indicator and starts
 * GetBusinessDetailThread for the id in the "data" extra. The thread's callback moves to the UI
 * thread and either opens BusinessDetailActivity with the loaded business or shows a toast.
 */
package directory.jewish.jewishdirectory.business.details;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import directory.jewish.jewishdirectory.BaseFragmentActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.thread.GetBusinessDetailThread;

/**
 * Translucent loader: fetches the whole business for the "data" extra, then opens
 * BusinessDetailActivity with it and closes.
 */
public class BusinessDetailTransparentActivity extends BaseFragmentActivity implements GetBusinessDetailThread.GetBusinessDetailThreadInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mHasActionBar = false;
		super.onCreate(savedInstanceState);

		BusinessData data = (BusinessData) getIntent().getSerializableExtra("data");
		showWait();
		new GetBusinessDetailThread(this, data.id).start();
	}

	@Override
	public void onGetBusinessDetailThreadReturned(final BusinessData business) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideWait();
				if (business != null) {
					Intent intent = new Intent(mContext, BusinessDetailActivity.class);
					intent.putExtra("data", business);
					// dataLoaded is set only on this path, where the business came back from the
					// details call.
					intent.putExtra("dataLoaded", true);
					startActivity(intent);
				} else {
					Toast.makeText(mContext, "Unable to establish a Internet connection", Toast.LENGTH_LONG).show();
				}
				// finish runs on success and on failure alike, so this screen never stays in the
				// back stack.
				finish();
			}
		});
	}
}

/*
 * Lets the user type a place name, fetches suggestions for it and turns a picked suggestion into
 * the app's location. Each text change cancels and reschedules mAutoCompleteRunnable on mHandler,
 * so a GetAutoCompleteThread starts only after typing pauses. Its result comes back through
 * onGetAutoCompleteThreadReturned, which refills mDataList on the UI thread for the list adapter.
 * A tap geocodes the chosen text on a worker thread, then passes the coordinates to
 * MyService.setLocation and closes the screen, or shows a dialog if no address was found.
 */
package directory.jewish.jewishdirectory;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import directory.jewish.jewishdirectory.listadapter.AutoCompleteListAdapter;
import directory.jewish.jewishdirectory.thread.GetAutoCompleteThread;
import directory.jewish.jewishdirectory.utils.Utils;

import java.util.ArrayList;

public class CustomLocationActivity extends BaseFragmentActivity implements GetAutoCompleteThread.GetAutoCompleteThreadInterface{
	private final String TAG = "CustomLocationActivity";
	EditText etInput;
	AutoCompleteListAdapter mAutoCompleteListAdapter;
	GetAutoCompleteThread mGetAutoCompleteThread;

	/**
	 * Built with no looper argument, so it posts to the thread that constructs the activity, the
	 * UI thread; the debounced lookup therefore runs there.
	 */
	Handler mHandler = new Handler();
	
	@Override
	public int getLayoutXML(){
		return R.layout.custom_location_layout;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mHasActionBar = false;
		super.onCreate(savedInstanceState);
		
		ImageButton ibClose = (ImageButton) findViewById(R.id.ibClose);
		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etInput = (EditText) findViewById(R.id.etInput);
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.e(TAG, "**onEditorAction**");
				return false;
			}
		});
		etInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e(TAG, "**onTextChanged size="+etInput.getText().toString().length()+"***");
				// Any pending lookup is dropped first, so only the last change inside a one-second
				// pause survives; typing "Bro" then "o" within a second starts a single lookup for
				// "Broo". Below three characters nothing is rescheduled and the old suggestions
				// stay listed.
				mHandler.removeCallbacks(mAutoCompleteRunnable);
				if(etInput.getText().toString().length()>=3){
					Log.e(TAG, "-Launch runnable!");
					mHandler.postDelayed(mAutoCompleteRunnable, 1000);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
		ImageButton ibClear = (ImageButton) findViewById(R.id.ibClear);
		ibClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which cancels any pending lookup; the
				// current suggestions are left in place.
				etInput.setText("");
			}
		});
		// mDataList is only ever cleared and refilled in place, never reassigned, and each refill
		// is followed by notifyDataSetChanged.
		mAutoCompleteListAdapter = new AutoCompleteListAdapter(CustomLocationActivity.this, mDataList);
		ListView lvListView = (ListView) findViewById(R.id.lvListView);
		lvListView.setAdapter(mAutoCompleteListAdapter);
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String addr = mDataList.get(position);
				showWait();
				// The worker keeps the result in its own fields, which the UI-thread runnable
				// reads once the lookup has finished or thrown.
				Thread th = new Thread(){
					Address address;
					String errMsg = null;
					@Override
					public void run(){
						try {
							// On an exception address stays null and errMsg carries the message
							// for the dialog.
							address = Utils.geAddressFromAddressString(mContext, addr);
						} catch (Exception e) {
							e.printStackTrace();
							errMsg = e.getLocalizedMessage();
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								hideWait();
								// A lookup that found no address says so, with its own message when
								// it has one.
								if(address != null){
									MyService.setLocation(address.getLatitude(), address.getLongitude(), addr);
									finish();
								}else{
									ShowSimpleDialog(null, errMsg != null ? errMsg : "Unable to find " + addr);
								}
							}
						});
					}
				};
				th.start();
			}
		});
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops a scheduled lookup from starting while paused; a thread that has already started
		// keeps running.
		mHandler.removeCallbacks(mAutoCompleteRunnable);
	}
	ArrayList<String> mDataList = new ArrayList<>();
	private Runnable mAutoCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			if(mGetAutoCompleteThread!=null){
				mGetAutoCompleteThread.removeInterface();
			}
			Log.e(TAG, "**mAutoCompleteRunnable**");
			
			// The text is read when the delay expires, not when the runnable was posted, so the
			// query is whatever the field holds at that moment.
			if(etInput.getText().toString().length()>=3){
				mGetAutoCompleteThread = new GetAutoCompleteThread(CustomLocationActivity.this, etInput.getText().toString());
				mGetAutoCompleteThread.start();
			}
		}
	};
	/**
	 * Called by the worker thread, so the list is changed only inside runOnUiThread; a null result
	 * leaves the earlier suggestions showing.
	 */
	@Override
	public void onGetAutoCompleteThreadReturned(final ArrayList<String> result) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(result!=null){
					mDataList.clear();
					mDataList.addAll(result);
					mAutoCompleteListAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}

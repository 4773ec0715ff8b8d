/*
 * Base activity for the app's screens. It inflates the subclass's layout, styles or hides the
 * action bar, and keeps the context, preferences and database handles fresh. It also rotates a GIF
 * ad banner, fills a location bar, builds the side menu and quits the app after a period of
 * inactivity. onResume registers with MyService, starts banner rotation and starts the idle timer;
 * onPause undoes all three. Location callbacks from MyService start GetAdThread when the ad cache
 * is missing or stale, and its result lands in SharedData, where the banner rotation reads it.
 */
package directory.jewish.jewishdirectory;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsee.Appsee;
import com.coboltforge.slidemenu.SlideMenu;
import com.coboltforge.slidemenu.SlideMenuInterface;
import com.crittercism.app.Crittercism;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

import directory.jewish.jewishdirectory.data.AdData;
import directory.jewish.jewishdirectory.data.AdResultData;
import directory.jewish.jewishdirectory.data.MySharedPref;
import directory.jewish.jewishdirectory.data.SharedData;
import directory.jewish.jewishdirectory.database.Database;
import directory.jewish.jewishdirectory.thread.GetAdThread;
import directory.jewish.jewishdirectory.utils.BannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses choose their layout through getLayoutXML and can set the mHasActionBar,
 * mRequestProgress and setDisplayHomeAsUpEnabled flags, which onCreate reads, so the flags must be
 * set before super.onCreate runs.
 */
public abstract class BaseFragmentActivity extends ActionBarActivity implements MyService.MyServiceInterface, GetAdThread.GetAdThreadInterface,
		SlideMenuInterface.OnSlideMenuItemClickListener {

	private final String TAG = "BaseActivity";

	protected ActionBar mActionBar;
	protected Activity mActivity;
	protected Context mContext;
	protected boolean setDisplayHomeAsUpEnabled = true; // default TRUE. set to
														// TRUE to display the
														// UP TOP BAR ICON
														// (upper left corner)
	protected Database mDatabase;
	protected MySharedPref mMySharedPref;
	protected Dialog mPD;
	protected boolean mFullScreen = false;
	protected boolean mHasActionBar = true;

	/**
	 * Stamps MyApplication.msLastGoToBackground when the user leaves, as onResume and onPause also
	 * do, so that value tracks the latest foreground or background transition.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e(TAG, "******onUserLeaveHint*****");
		MyApplication.msLastGoToBackground = System.currentTimeMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Appsee.start("YOUR_APPSEE_API_KEY");

		mDatabase = Database.GetDatabase(this);
		mActivity = this;
		mContext = this;
		mMySharedPref = new MySharedPref(this);

		Crittercism.initialize(getApplicationContext(),
				"YOUR_CRITTERCISM_APP_ID");

		// The default getLayoutXML returns -1, which skips setContentView; a subclass that returns
		// a real layout gets it inflated here, before the views below are looked up.
		mLayoutId = getLayoutXML();
		if (mLayoutId != -1) {
			setContentView(mLayoutId);
		}

		if (mRequestProgress) {
			this.setProgressBarVisibility(true);
		}

		mActionBar = getSupportActionBar();

		// Any failure while styling the action bar is swallowed, so the screen still opens with
		// the default bar.
		try {

			if (mActionBar != null) {
				if (this.mHasActionBar) {
					mActionBar
							.setDisplayHomeAsUpEnabled(setDisplayHomeAsUpEnabled);
					mActionBar.setDisplayShowTitleEnabled(true);
					mActionBar.setDisplayUseLogoEnabled(true);
					mActionBar.setIcon(R.drawable.ic_launcher);
					mActionBar.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.action_bar_bg));
				} else {
					mActionBar.hide();
				}
			}

		} catch (Exception ex) {
		}

		refreshCriticalData();

		// This is null when the layout has no R.id.ivAd; showAdBanner checks for that, so screens
		// without a banner are unaffected.
		ivAd = (BannerView) this.findViewById(R.id.ivAd);

	}

	private int mLayoutId;

	protected boolean mHasTitle = true;

	protected boolean mRequestProgress = false;

	GifAnimationDrawable ad;
	BannerView ivAd;
	GifAnimationDrawable mGifAnimationDrawable;
	boolean processingAdData = false;

	final Handler handler = new Handler();

	/**
	 * Rotates through the shared banner list, one ad per run. With three ads, i goes 0, 1, 2; on
	 * the next run 3 > 2, so i resets to 0. Until the list exists it retries every second, and
	 * then every 15 seconds. onResume first posts it after 1 second, and onPause removes it along
	 * with every other handler message.
	 */
	final Runnable switchAd = new Runnable() {
		int i = 0;

		@Override
		public void run() {
			if (SharedData.getAdBanner() != null) {
				int length = SharedData.getAdBanner().size();
				if (i > length - 1)
					i = 0;
			}
			showAdBanner(i);
			i++;

			if (SharedData.getAdBanner() == null)
				handler.postDelayed(this, 1000);
			else
				handler.postDelayed(this, 15 * 1000);

		}
	};

	/**
	 * Shows the ad at index, which the caller must keep below the list size. Callbacks on the
	 * previous drawables are cleared first so an old animation stops driving the view. Each
	 * display wraps the stored decoder in a fresh GifAnimationDrawable instead of reusing the
	 * cached drawable.
	 */
	void showAdBanner(int index) {
		Log.i("test", "showAdBanner " + index);
		if (BaseFragmentActivity.this != null && ivAd != null) {
			ArrayList<AdData> adList = SharedData.getAdBanner();

			if (adList != null && adList.size() > 0) {

				if (ad != null)
					ad.setCallback(null);
				ad = adList.get(index).mGifImage;
				if (ad != null && ad.mGifDecoder != null) {
					if (mGifAnimationDrawable != null)
						mGifAnimationDrawable.setCallback(null);
					mGifAnimationDrawable = new GifAnimationDrawable(
							ad.mGifDecoder);

					ivAd.setLogo(mGifAnimationDrawable);
					ivAd.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	/**
	 * If any of the three views is missing, the resulting exception is caught and the listeners
	 * that follow it are not attached. For example, with no btnGPS, nothing is bound at all.
	 */
	protected void setupBottomContainer() {

		try {

			btnGPS = (Button) findViewById(R.id.btnGPS);
			btnGPS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast toast = Toast.makeText(mContext,
							"Finding your location...", Toast.LENGTH_LONG);
					toast.show();

					// The result comes back through onLocationUpdated, which writes the text into
					// txtLocation.
					MyService.doUpdateMyLocation();
				}
			});

			txtLocation = (TextView) findViewById(R.id.txtLocation);

			btnCustomLocation = (Button) findViewById(R.id.btnCustomLocation);
			btnCustomLocation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext,
							CustomLocationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				}
			});

		} catch (Exception ex) {

		}

	}

	/**
	 * Overloads Activity.setTitle(CharSequence), so a caller whose argument is typed as a String
	 * gets each word title-cased. For example, "NEW  york CITY" splits into "NEW", "", "york" and
	 * "CITY"; the empty piece is skipped, giving "New York City".
	 */
	public void setTitle(String x) {

		String result = "";
		String[] valueArr = x.split(" ");

		for (int i = 0; i < valueArr.length; i++) {
			if (valueArr[i].length() > 0) {
				String fc = valueArr[i].toLowerCase();
				if (result.length() > 0) {
					result += " ";
				}
				result += fc.substring(0, 1).toUpperCase()
						+ (fc.length() > 1 ? fc.substring(1) : "");

			}
		}

		super.setTitle(result.trim());
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshCriticalData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// startIdleTimer is never cleared in this class, so every resume restarts the full idle
		// countdown.
		if (startIdleTimer)
			startTimer();
		refreshCriticalData();
		handler.postDelayed(switchAd, 1 * 1000);
		MyApplication.msLastGoToBackground = System.currentTimeMillis();
		MyService.addInterface(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		processingAdData = false;

		hideWait();

		MyService.removeInterface(this);
		MyApplication.msLastGoToBackground = System.currentTimeMillis();
		if (handler != null) {

			handler.removeCallbacksAndMessages(null);
			Log.i("test", "handler!=null");
		}
		// The idle timer stops with the screen too, so it cannot quit the app from the background;
		// onResume starts it again.
		stoptimertask();

		if (mGifAnimationDrawable != null) {
			Log.i("test", "mGifAnimationDrawable!=null");
			mGifAnimationDrawable.setCallback(null);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.i("test", "onDestroy " + handler);

		if (llBackground != null)
			llBackground.setBackgroundResource(0);
	}

	/**
	 * Called from onCreate, onStart and onResume so the handles always point at the current
	 * activity instance.
	 */
	private void refreshCriticalData() {
		mContext = this;
		mActivity = this;
		mMySharedPref = new MySharedPref(this);
		mDatabase = Database.GetDatabase(this);
	}

	/**
	 * The message is parsed as HTML, so markup such as <b> is rendered rather than shown
	 * literally. A null title leaves the dialog without a title.
	 */
	protected void ShowSimpleDialog(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (title != null)
			builder.setTitle(title);
		builder.setMessage(Html.fromHtml(message));
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	protected void showErrorConnectionDialog() {
		ShowSimpleDialog(null, "Unable to establish a Internet connection");
	}

	public int getLayoutXML() {
		return -1;
	}

	public int getTabId() {
		return 0;
	}

	/**
	 * Does nothing while any wait dialog is already showing. This ProgressDialog variant is the
	 * only kind whose text changeWaitMessage can update.
	 */
	public void showWait(String txt) {

		if (mPD != null && mPD.isShowing())
			return;

		mPD = new ProgressDialog(this);
		mPD.setCancelable(false);
		mPD.setCanceledOnTouchOutside(false);
		if (txt != null)
			((ProgressDialog) mPD).setMessage(txt);
		mPD.show();
	}

	/**
	 * It is a no-op unless a ProgressDialog from showWait(String) is currently showing; the plain
	 * preloader dialog has no message to change.
	 */
	public void changeWaitMessage(String txt) {

		if (mPD == null || mPD.isShowing() == false)
			return;

		if (mPD instanceof ProgressDialog)
			((ProgressDialog) mPD).setMessage(txt);

	}

	/**
	 * Shows a full-screen translucent dialog with the preloader layout. Like showWait(String), it
	 * keeps an existing dialog if one is already showing.
	 */
	public void showWait() {

		if (this == null)
			return;
		if (mPD != null && mPD.isShowing())
			return;

		mPD = new Dialog(this, android.R.style.Theme_Translucent);
		mPD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPD.setContentView(R.layout.preloader);
		mPD.setCancelable(false);
		mPD.show();
	}

	/**
	 * Called from onPause, so no wait dialog stays up after the screen is left. Exceptions from
	 * cancel are swallowed.
	 */
	public void hideWait() {
		try {
			if (mPD != null && mPD.isShowing()) {
				Log.d("BaseActivity", "hideWait cancelling...");

				mPD.cancel();
			} else {
				Log.d("BaseActivity", "hideWait mPD failed to hide");
			}

		} catch (Exception ex) {

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Finishes this screen and returns to whatever is below it in the back stack; no parent
		// activity is looked up.
		case android.R.id.home:
			// app icon in action bar clicked; goto parent activity.
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	Button btnGPS, btnCustomLocation;
	TextView txtLocation;
	private LinearLayout llBackground;

	/**
	 * Fetches ads again only if none are cached or the last fetch is more than 2 * 60 * 1000 =
	 * 120000 ms old. The timestamp is set only when a fetch succeeds, so failed fetches are
	 * retried on the next update. The label change goes through runOnUiThread, so it runs on the
	 * main thread whichever thread delivered the update.
	 */
	@Override
	public synchronized void onLocationUpdated(final Location loc,
			final String locationText) {
		if (SharedData.getAdBanner() == null
				|| System.currentTimeMillis() - SharedData.msLastGetAd > 2 * 60 * 1000) {
			processingAdData = true;
			new GetAdThread(this, MyService.getGPSLocation()).start();
			Log.i("test", "test ads = ");
		}
		BaseFragmentActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (txtLocation != null && BaseFragmentActivity.this != null) {
					try {
						txtLocation.setText(locationText);
					} catch (Exception ex) {
					}
				}
			}
		});
	}

	/**
	 * A null result leaves both the cached data and msLastGetAd untouched. A non-null result
	 * refreshes the timestamp that onLocationUpdated compares against.
	 */
	@Override
	public void onGetAdThreadReturned(AdResultData result) {
		if (result != null) {
			SharedData.msAdResultData = result;
			SharedData.msLastGetAd = System.currentTimeMillis();
			BaseFragmentActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Re-posts itself every second for as long as the banner view exists and is
					// not visible; nothing else is done here.
					if (ivAd != null
							&& ivAd.getVisibility() != View.VISIBLE)
						handler.postDelayed(this, 1000);

				}
			});
		}
	}

	/**
	 * These ids tie each item added in addRight to its branch in onSlideMenuItemClick; changing
	 * one requires changing both.
	 */
	public static final int SIDE_ADD_LISTING = 0;
	public static final int SIDE_OPTIONS = 1;
	public static final int SIDE_HISTORY = 2;
	public static final int SIDE_HELP = 3;
	public static final int SIDE_ABOUT = 4;
	public static final int SIDE_CONTACT_US = 5;

	/**
	 * Adds the six entries in fixed order, with ids 0 to 5, and then sets the menu header image.
	 */
	public void addRight(SlideMenu slidemenu) {

		SlideMenu.SlideMenuItem menuItem1 = new SlideMenu.SlideMenuItem();
		menuItem1.id = SIDE_ADD_LISTING;
		menuItem1.icon = getResources()
				.getDrawable(R.drawable.ic_add_listing);
		menuItem1.label = "Add Listing";
		slidemenu.addMenuItem(menuItem1);

		SlideMenu.SlideMenuItem menuItem2 = new SlideMenu.SlideMenuItem();
		menuItem2.id = SIDE_OPTIONS;
		menuItem2.icon = getResources()
				.getDrawable(R.drawable.ic_side_options);
		menuItem2.label = "Options";
		slidemenu.addMenuItem(menuItem2);

		SlideMenu.SlideMenuItem menuItem3 = new SlideMenu.SlideMenuItem();
		menuItem3.id = SIDE_HISTORY;
		menuItem3.icon = getResources()
				.getDrawable(R.drawable.ic_side_history);
		menuItem3.label = "History";
		slidemenu.addMenuItem(menuItem3);

		SlideMenu.SlideMenuItem menuItem4 = new SlideMenu.SlideMenuItem();
		menuItem4.id = SIDE_HELP;
		menuItem4.icon = getResources()
				.getDrawable(R.drawable.ic_side_help);
		menuItem4.label = "Help";
		slidemenu.addMenuItem(menuItem4);

		SlideMenu.SlideMenuItem menuItem5 = new SlideMenu.SlideMenuItem();
		menuItem5.id = SIDE_ABOUT;
		menuItem5.icon = getResources()
				.getDrawable(R.drawable.ic_side_about);
		menuItem5.label = "About";
		slidemenu.addMenuItem(menuItem5);

		SlideMenu.SlideMenuItem menuItem6 = new SlideMenu.SlideMenuItem();
		menuItem6.id = SIDE_CONTACT_US;
		menuItem6.icon = getResources()
				.getDrawable(R.drawable.ic_side_help);
		menuItem6.label = "Contact Us";
		slidemenu.addMenuItem(menuItem6);

		slidemenu.setHeaderImage(getResources().getDrawable(
				R.drawable.ic_launcher));
	}

	/**
	 * Add Listing uses CLEAR_TOP, so an existing instance of it in the task is brought forward
	 * with the activities above it closed. Contact Us is started with no flags, and the other
	 * entries use NEW_TASK.
	 */
	@Override
	public void onSlideMenuItemClick(int itemId) {
		if (itemId == SIDE_ADD_LISTING) {
			Intent intent = new Intent(
					getApplicationContext(),
					AddListingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (itemId == SIDE_OPTIONS) {
			Intent intent = new Intent(
					getApplicationContext(),
					OptionsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (itemId == SIDE_HISTORY) {
			Intent intent = new Intent(
					getApplicationContext(),
					HistoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (itemId == SIDE_HELP) {
			Intent intent = new Intent(
					getApplicationContext(),
					HelpActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (itemId == SIDE_ABOUT) {

			Intent intent = new Intent(
					getApplicationContext(),
					AboutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} else if (itemId == SIDE_CONTACT_US) {
			Intent intent = new Intent(
					getApplicationContext(),
					ContactUsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only an empty field fails the check; a field holding just spaces counts as filled.
	 */
	public boolean validateEditText(EditText edTxt) {
		return !edTxt.getText().toString().isEmpty();
	}

	/**
	 * timer is static, so all instances of this activity share one idle countdown, and
	 * stoptimertask cancels whichever instance started it last.
	 */
	private static ExitThread mExitThread;
	private static Timer timer;
	boolean startIdleTimer = true;

	/**
	 * Restarts the countdown only when more than 1 * 5 * 1000 = 5000 ms have passed since the last
	 * start. For example, touches at 0 s and 3 s keep the 0 s deadline, and a touch at 6 s moves
	 * the deadline to 76 s. The stored preference must parse as a long.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		long lastIdleTime = Long.parseLong(SharedData.getPreference(
				"lastidletime", this));
		Log.i("test",
				(System.currentTimeMillis() - lastIdleTime) + " idle "
						+ lastIdleTime);
		if (System.currentTimeMillis() - lastIdleTime > 1 * 5 * 1000)
			startTimer();

	}

	/**
	 * Saves the start time for onUserInteraction's 5-second check, then schedules the quit for (10
	 * + 60) * 1000 = 70000 ms later. Any earlier timer is cancelled first so only one countdown is
	 * pending.
	 */
	public void startTimer() {
		// set a new Timer
		stoptimertask();
		
		SharedData.setPreference("lastidletime", System.currentTimeMillis()
				+ "", this);
		timer = new Timer();

		// schedule a single idle timeout that quits the app
		idleTimer = new IdleTimer();
		timer.schedule(idleTimer, (10 + 60) * 1000); // 1000= 1 second

	}

	IdleTimer idleTimer;

	/**
	 * Runs on the Timer's background thread, so it hands finish and quit to the main-thread
	 * handler.
	 */
	class IdleTimer extends TimerTask {
		@Override
		public void run() {
			// run the quit on the main thread through the handler
			handler.post(new Runnable() {
				@Override
				public void run() {

					finish();
					quit();
				}
			});
		}
	}

	public void stoptimertask() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * Starts MainActivity with CLEAR_TOP, which closes the activities above it in the task, and
	 * passes EXIT=true in the intent.
	 */
	public void quit() {
		Intent intent = new Intent(
				getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		startActivity(intent);
		stoptimertask();
	}

	// ================================================
	private class ExitThread extends Thread {
		boolean mIsRunning = true;

		@Override
		public void run() {
			super.run();

			int c = 60;
			for (int i = 0; i < c && mIsRunning; i++) {
				Log.e(TAG, "Exit Thread #" + i);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (mIsRunning) {
				Log.e(TAG, "EXIT APP!!");

				int pid = 0;
				ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager
						.getRunningAppProcesses();
				for (int i = 0; i < runningProcesses.size(); i++) {
					ActivityManager.RunningAppProcessInfo processInfo = runningProcesses
							.get(i);
					if ((processInfo.processName)
							.equalsIgnoreCase("directory.jewish.jewishdirectory")) {
						pid = processInfo.pid;
					}
				}
				android.os.Process.killProcess(pid);

			} else
				return;
		}
	}

}

/*
 * Supplies shared fragment behaviour: a database and preferences helper, a rotating GIF ad banner,
 * an optional location bar fed by MyService, and wait and message dialogs. The switchAd runnable
 * on the shared handler drives the banner rotation. initBanner starts it, onPause removes
 * everything on the handler, and onResume starts it again. setupBottomContainer sets txtLocation,
 * and that makes onResume and onPause register and unregister the fragment with MyService. Its
 * onLocationUpdated callback then updates the text on the UI thread. Both showWait variants store
 * their dialog in one field, so hideWait closes whichever was shown last.
 */
package directory.jewish.jewishdirectory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

import directory.jewish.jewishdirectory.data.AdData;
import directory.jewish.jewishdirectory.data.AdResultData;
import directory.jewish.jewishdirectory.data.MySharedPref;
import directory.jewish.jewishdirectory.data.SharedData;
import directory.jewish.jewishdirectory.database.Database;
import directory.jewish.jewishdirectory.thread.GetAdThread;
import directory.jewish.jewishdirectory.utils.BannerView;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements
	MyService.MyServiceInterface , GetAdThread.GetAdThreadInterface{


	final protected int MENU_TODAY = 1;

	final private String TAG = "BaseFragment";

    protected      Database    		 mDatabase;
    protected      MySharedPref 		 mMySharedPref;
	protected 	   final int         	 REQUEST_CUSTOM_LOCATION = 100;
    private        Dialog  	 		 mPD;

    /**
     * Non-null only when setupBottomContainer reaches it, and its presence decides whether the
     * fragment registers for location updates.
     */
    TextView txtLocation;

	Button btnGPS;
	Button btnCustomLocation;

    /**
     * Set when onLocationUpdated marks an ad refresh and cleared in onPause. While it is set, a
     * missing banner alone marks no further refresh.
     */
    private boolean processingAdData = false;

    final Handler handler = new Handler();

    GifAnimationDrawable mGifAnimationDrawable, ad;

	private BannerView ivAdBig;

    public abstract int  getMenuId();
    public abstract void onOptionsItemSelected(MenuItem item, int groupId);
    public abstract void setCurrentActivePage(boolean setOpen);
    public abstract void doRefresh();


    // Rotates through the rectangle ads every 15 seconds, polling each second until they are available
        final Runnable switchAd = new Runnable(){
	    // Index of the next ad to show. It persists between runs so the rotation continues where
	    // it stopped.
	    int i=0;

		public void run(){
		int length;
		if(SharedData.getAdRectangle() != null){

			length = SharedData.getAdRectangle().size();
			// The list can shrink between runs, so the index is checked against the current size
			// before it is used, and an empty list shows nothing.
			if(i>length-1)
				i=0;
			if(length>0)
				showAdBanner(i);
			// Example with three ads: showing index 2 makes i 3, which is past the last index, so
			// it wraps to 0. With an empty list, i becomes 1 and also wraps to 0.
			i++;
		if(i>length-1)
			i=0;
		}
		if(SharedData.getAdRectangle() == null)
			handler.postDelayed(this, 1000);
		else
			handler.postDelayed(this, 15000);
		}
	};

	public BaseFragment(){

	}

    public boolean isActivityExist(Activity activity)
    {
        return activity!=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(), "!!!!!onCreate");
        mDatabase  = new Database(getActivity());
        mMySharedPref = new MySharedPref (getActivity());

		initBanner();
   }

	void showAdBanner(int i)
	{

		// Does nothing when the fragment is detached or the activity layout had no banner view.
		if (getActivity()!=null && ivAdBig !=null) {

			ArrayList<AdData> adList = SharedData.getAdRectangle();

			if (ad != null)
				ad.setCallback(null);
			// Precondition: i is a valid index into the current list, which switchAd checks first.
			ad = adList.get(i).mGifImage;

			if (ad != null && ad.mGifDecoder != null) {
				if (mGifAnimationDrawable != null)
					mGifAnimationDrawable.setCallback(null);
				// A fresh drawable is built from the shared decoder each time, so the shared
				// AdData image is never attached to the banner itself.
				mGifAnimationDrawable = new GifAnimationDrawable(ad.mGifDecoder);
				ivAdBig.setLogo(mGifAnimationDrawable);
				ivAdBig.setVisibility(View.VISIBLE);
			}
		}
	}

	public void initBanner() {

		// Looked up in the activity's layout, not the fragment's view. If the view is absent, this
		// is null and showAdBanner skips drawing.
		ivAdBig			 = (BannerView) 	getActivity().findViewById(R.id.ivAdBig);


		handler.postDelayed(switchAd, 1000);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    protected void setupBottomContainer(View view){

			// Failures are swallowed. If the layout lacks btnGPS, the exception comes before
			// txtLocation is assigned, so the fragment never registers with MyService.
			try {

			btnGPS = (Button) view.findViewById(R.id.btnGPS);
			btnGPS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyService.doUpdateMyLocation();
				}
			});

			txtLocation = (TextView) view.findViewById(R.id.txtLocation);

			btnCustomLocation = (Button) view.findViewById(R.id.btnCustomLocation);
			btnCustomLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Started through the activity, so the activity's onActivityResult receives
					// the result rather than this fragment's.
					Intent i = new Intent(getActivity(), CustomLocationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivityForResult(i, REQUEST_CUSTOM_LOCATION);
				}
			});

			} catch(Exception ex){
			}
    }

	@Override
	public void onPause() {
		super.onPause();
		processingAdData = false;
		Log.d(getClass().getName(), "!!!!!onPause");
		hideWait();
		if(txtLocation != null) {
			// Only fragments that registered in onResume, those with a location bar, unregister
			// here.
			MyService.removeInterface(this);
		}
		// Stops the ad rotation; onResume starts it again.
		if(handler != null) handler.removeCallbacksAndMessages(null);
		if (mGifAnimationDrawable != null)
			mGifAnimationDrawable.setCallback(null);
	}

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(getClass().getName(), "!!!!!onStop");
    }


    @Override
    public void onResume()
    {
        super.onResume();

        Log.d(getClass().getName(), "!!!!!onResume");
        mMySharedPref = new MySharedPref (getActivity());

        if(txtLocation != null) {
			MyService.addInterface(this);
		}
        // onPause removes every pending callback, so the ad rotation is reposted here; the post
        // from initBanner is dropped first so that one rotation runs.
        handler.removeCallbacks(switchAd);
        handler.postDelayed(switchAd, 1000);
   }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(getClass().getName(), "!!!!!onDestroy");
    }

    protected void ShowSimpleDialog(String title, String msg){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if(title != null)
			builder.setTitle(title);

		// msg is parsed as HTML. A null title leaves the dialog untitled, and OK only dismisses
		// it.
		builder.setMessage(Html.fromHtml(msg));

		builder.setPositiveButton("OK", null);
		builder.create().show();
    }

	public void showWait(String txt){

		// A new dialog is made only when none is showing, so a call while one is up keeps the old
		// message. changeWaitMessage changes it instead.
		if(mPD == null || !mPD.isShowing()){
			mPD = new ProgressDialog(getActivity());
			mPD.setCancelable(false);
			mPD.setCanceledOnTouchOutside(false);

			if(txt != null)
				((ProgressDialog)mPD).setMessage(txt);

			mPD.show();
		}
	}

	public void changeWaitMessage(String txt){
		// Only a showing ProgressDialog has a message to change. The preloader dialog from
		// showWait() is left alone.
		if(mPD != null && mPD.isShowing() && mPD instanceof ProgressDialog){
			((ProgressDialog)mPD).setMessage(txt);
		}
	}

    public void showWait(){

        if(mPD == null || !mPD.isShowing()){

            mPD = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            mPD.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPD.setContentView(R.layout.preloader);
            mPD.setCancelable(false);
            mPD.show();
        }
    }

    public void hideWait()
    {
		// Any exception from cancel is swallowed and does not reach the caller.
		try {
			if (mPD != null && mPD.isShowing()) {
				Log.d(TAG, "hideWait cancelling...");
				mPD.cancel();
			} else {
				Log.d(TAG, "hideWait mPD failed to hide");
			}
		} catch (Exception ex){
		}
	}

    protected void showErrorConnection(){
        ShowSimpleDialog(null, "Unable to establish a Internet connection");
    }

    protected void popBackStack(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

	/**
	 * Synchronized, so overlapping callbacks read and set the ad flag and timestamp one at a time.
	 */
	@Override
	public synchronized void onLocationUpdated(Location loc, final String locationText) {

        /* Mark ad data as refreshed when none is loaded yet or every two minutes */
        if ((SharedData.getAdBanner() == null && !processingAdData)
                || (System.currentTimeMillis() - SharedData.msLastGetAd) > 1000 * 60 * 2) {

            // Example: with ads loaded and the last mark 150000 ms ago, 150000 exceeds 120000, so
            // the flag and time are set again. The method only records this and starts no request.
            processingAdData = true;
            SharedData.msLastGetAd = System.currentTimeMillis();
            Log.i("test", "test ads fragment = ");

        }

        // Views may only be changed on the main thread, so the text update is posted there. A
        // detached fragment skips it.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    if(txtLocation != null)
                        txtLocation.setText(locationText);
                }
            });
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "**onActivityResult requestCode="+requestCode);
	}

	public void onGetAdThreadReturned(AdResultData result) {

		// A null result is ignored, keeping the previous shared ad data and its timestamp.
		if (result != null) {
            SharedData.msAdResultData = result;
			SharedData.msLastGetAd = System.currentTimeMillis();


			if (getActivity() != null) {

				getActivity().runOnUiThread(new Runnable() {
					public void run() {

						// Reposts itself each second while a banner view exists but is not
						// visible. onPause clears these posts.
						if (ivAdBig != null && ivAdBig.getVisibility() != View.VISIBLE)
							handler.postDelayed(this,1000);

					}
				});
			}


		}
	}

}

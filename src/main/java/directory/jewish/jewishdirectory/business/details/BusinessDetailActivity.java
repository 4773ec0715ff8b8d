/*
 * Shows one business in four tab pages (Profile, Details, Photos, Deals), held in a ViewPager kept
 * in step with the action bar tabs, plus a slide menu opened from the settings item. onCreate
 * reads the business from the 'data' extra and stores a history entry when history is enabled.
 * Unless 'dataLoaded' is set, it also hands the business to BusinessDetailTransparentActivity and
 * finishes. Page fragments are built lazily from the current data and kept in fields; when the
 * detail thread returns, the data is replaced and the pages built so far are refreshed. doShare
 * turns the data into plain text for a share chooser.
 */
package directory.jewish.jewishdirectory.business.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coboltforge.slidemenu.SlideMenu;
import com.coboltforge.slidemenu.SlideMenuInterface;

import directory.jewish.jewishdirectory.BaseFragmentActivity;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.thread.GetBusinessDetailThread;

public class BusinessDetailActivity extends BaseFragmentActivity implements ActionBar.TabListener, GetBusinessDetailThread.GetBusinessDetailThreadInterface, SlideMenuInterface.OnSlideMenuItemClickListener
{
    private static final int SIDE_ADD_LISTING = 0;
    private static final int SIDE_OPTIONS = 1;
    private static final int SIDE_HISTORY = 2;
    private static final int SIDE_HELP = 3;
    private static final int SIDE_ABOUT = 4;
	LinearLayout containerBusiness;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	public BusinessData mBusinessData;
	private final String TAG = "BusinessDetailActivity";
	BusinessDetailProfileFragment mBusinessDetailProfileFragment;
	BusinessDetailDetailsFragment mBusinessDetailDetailsFragment;
	BusinessDetailPhotosFragment mBusinessDetailPhotosFragment;
	BusinessDetailDealsFragment mBusinessDetailDealsFragment;
	BusinessDetailMoreFragment mBusinessDetailMoreFragment;
	/**
	 * True when the starting intent says the details are already loaded; otherwise this instance
	 * hands off in onCreate.
	 */
	boolean dataLoaded;
	/**
	 * The adapter's page count; setupNavigationTabs raises it to 4 before the adapter is attached.
	 */
	int mTabCounter = 0;
	// Side bar

	private SlideMenu slidemenu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_detail_activity);

		mBusinessData = (BusinessData) getIntent().getSerializableExtra("data");
		containerBusiness = (LinearLayout) findViewById(R.id.containerBusiness);
		
		// History is written before the dataLoaded check, so an instance that hands off still
		// records an entry.
		if(mMySharedPref.isRememberHistory()){
			mDatabase.insertNewData(HistoryData.convert(mBusinessData));
		}
		
		dataLoaded = getIntent().getBooleanExtra("dataLoaded", false);

		// finish() only ends the activity later, so the setup below still runs for this instance
		// and mBusinessData must not be null.
		if (!dataLoaded)
		{
			Intent intent = new Intent(this, BusinessDetailTransparentActivity.class);
			intent.putExtra("data", mBusinessData);
			startActivity(intent);
			finish();
		}

		final ActionBar actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(mBusinessData.name);

		// Create slide menu:
		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		slidemenu.init(this, 0, this, 300);
		addRight(slidemenu);

		

		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflate the custom action bar title view
		final View v_placeholder = mInflater.inflate(R.layout.action_bar_custom1, null);

		actionBar.setCustomView(v_placeholder);

		final TextView txtAbTitle = (TextView) v_placeholder.findViewById(R.id.txtAbTitle);
		txtAbTitle.setText(mBusinessData.name);
		setupNavigationTabs();
	}
	
	private void setupNavigationTabs(){
		Log.e(TAG, "***setupNavigationTabs*****");
		final ActionBar actionBar = getSupportActionBar();
        // add tabs
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Profile")
                        .setIcon(R.drawable.tab_profile)
                        .setTabListener(this));
        // getCount returns mTabCounter, so it must reach its final 4 before setAdapter; a fifth
        // page would need another tab and another increment.
        mTabCounter = 1;
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Details")
                        .setIcon(R.drawable.tab_info)
                        .setTabListener(this));
        mTabCounter++;
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Photos")
                        .setIcon(R.drawable.tab_photos)
                        .setTabListener(this));
        mTabCounter++;
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Deals")
                        .setIcon(R.drawable.tab_deals)
                        .setTabListener(this));
        mTabCounter++;
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.bmPager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// A limit of 10 is above the four pages, so each page stays built once it is made and the
		// refresh in onGetBusinessDetailThreadReturned can find it.
		mViewPager.setOffscreenPageLimit( 10);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	            @Override
	            public void onPageSelected(int position) {
	                 actionBar.setSelectedNavigationItem(position);
	            }
	        });
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean returnVal = true;
        if(item.getItemId() == R.id.action_settings) {
            // The settings item only opens the slide menu; every other item goes to the base
            // class.
            slidemenu.show();
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{

		// The tabs are added before the pager exists, and adding the first tab selects it, which
		// calls this while mViewPager is still null.
		if (mViewPager != null)
		{
			mViewPager.setCurrentItem(tab.getPosition());
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	/**
	 * Each fragment is built once from the business data that is current at the time; a later
	 * result from the detail thread is handed to them in onGetBusinessDetailThreadReturned.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment curr = null;
			if (position == 0)
			{
				if (mBusinessDetailProfileFragment == null)
				{
					mBusinessDetailProfileFragment = BusinessDetailProfileFragment.createFragment(mBusinessData);
				}

				curr = mBusinessDetailProfileFragment;

			}
			else if (position == 1)
			{
				if (mBusinessDetailDetailsFragment == null)
				{
					mBusinessDetailDetailsFragment = BusinessDetailDetailsFragment.createFragment(mBusinessData);
				}

				curr = mBusinessDetailDetailsFragment;

			}
			else if (position == 2)
			{
				if (mBusinessDetailPhotosFragment == null)
				{
					mBusinessDetailPhotosFragment = BusinessDetailPhotosFragment.createFragment(mBusinessData);
				}

				curr = mBusinessDetailPhotosFragment;

			}
			else if (position == 3)
			{
				if (mBusinessDetailDealsFragment == null)
				{
					mBusinessDetailDealsFragment = BusinessDetailDealsFragment.createFragment(mBusinessData);
				}

				curr = mBusinessDetailDealsFragment;

			}
			else if(position == 4 )
			{
				if (mBusinessDetailMoreFragment == null)
				{
					// Needs no data, so it is made with the plain constructor and left out of the
					// refresh in onGetBusinessDetailThreadReturned.
					mBusinessDetailMoreFragment = new BusinessDetailMoreFragment();
				}

				curr = mBusinessDetailMoreFragment;

			}
			return curr;
		}

		@Override
		public int getCount() {
			// Equals the tab count, so position 4 in getItem is reached only if mTabCounter goes
			// above 4.
			return mTabCounter;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// These titles depend on position only; the tabs show their own labels from
			// setupNavigationTabs.
			switch (position) {
				case 0:
					return "Business";
				case 1:
					return "Residential";
				case 2:
					return "Reverse Phone";
			}
			return null;
		}
	}

	@Override
	public void onGetBusinessDetailThreadReturned(final BusinessData result)
	{
		// The callback arrives off the UI thread, and fragment transactions and dialogs have to
		// run on it.
		runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
					hideWait();
					// A null result means the load failed, so the connection error dialog is shown
					// instead.
					if (result != null)
					{
						// A new result replaces the data. The tabs are already set up in onCreate,
						// so the pages made so far take the new data and are built again.
						mBusinessData = result;
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						for (Fragment page : new Fragment[] { mBusinessDetailProfileFragment, mBusinessDetailDetailsFragment,
								mBusinessDetailPhotosFragment, mBusinessDetailDealsFragment })
						{
							if (page != null)
							{
								// Each page built so far gets the new data in its argument bundle
								// under 'data', and detaching then attaching it rebuilds its view
								// in one transaction; pages not yet built get the new
								// mBusinessData when getItem makes them.
								page.getArguments().putSerializable("data", result);
								ft.detach(page).attach(page);
							}
						}
						ft.commit();
					}
					else
					{
						showErrorConnectionDialog();
					}
			}
		});
	}

	public void doShare(){
		// Lines are joined with newlines, and each optional part appears only when it is
		// non-empty; for example, a phone of '555 1234' adds 'Phone : 555 1234' on its own line.
		String html = mBusinessData.name + "\n" + mBusinessData.address;
		if(mBusinessData.address2.length() >0){
			html += "\n" + mBusinessData.address2;
		}
		if(mBusinessData.getAddress3().length() >0){
			html += "\n" + mBusinessData.getAddress3();
		}
		if(mBusinessData.phone.length() >0){
			html += "\nPhone : " + mBusinessData.phone;
		}
		if(mBusinessData.fax.length() >0){
			html += "\nFax : " + mBusinessData.fax;
		}
		if(mBusinessData.email.length() >0){
			html += "\nEmail : " + mBusinessData.email;
		}
		
		if(mBusinessData.website.length() >0){
			html += "\nWebsite " + mBusinessData.website;
		}
		
		html += "\n\nBrought to you by JewishDirectory"+"\u2122";
			
		// Sent as plain text through a chooser titled 'Share', so the user picks the receiving
		// app.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain"); 
		sharingIntent.putExtra(Intent.EXTRA_TEXT, html);
		startActivity(Intent.createChooser(sharingIntent, "Share"));
		
	}
}

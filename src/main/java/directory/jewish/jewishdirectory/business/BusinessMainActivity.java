/*
 * Shows a list of businesses in two or three swipeable pages, each tied to an action bar tab, and
 * runs new searches from the search box. onCreate parses the list from JSON carried in the
 * intent's action and moves featured entries to the front when a location is known. It then builds
 * the tabs and the pager. The pager's adapter makes one listing fragment per page, keeps it in a
 * field, and gives every page the same list; the map toggle maps a page position to a fragment the
 * same way the adapter does. A submitted query runs a background thread, and its result opens a
 * new instance of this activity with the raw JSON.
 */
package directory.jewish.jewishdirectory.business;

import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import directory.jewish.jewishdirectory.BaseFragmentActivity;
import directory.jewish.jewishdirectory.MyService;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.thread.GetBusinessThread;

import java.util.ArrayList;
import java.util.List;

public class BusinessMainActivity extends BaseFragmentActivity implements
		ActionBar.TabListener, SearchView.OnQueryTextListener,GetBusinessThread.GetBusinessThreadInterface{

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Every listing page is given this list when it is made, so the reorder in onCreate has to
	 * happen before the adapter builds any page.
	 */
	ArrayList<BusinessData> mBusinessList;
	/**
	 * Null unless the intent carries a 'category' extra; its id narrows later searches, and -1 is
	 * sent when it is absent.
	 */
	CategoryData mCategoryData; // in case open from category
	/**
	 * Decides whether a Recommended page comes first; getCount, getItem and the map toggle all
	 * read it, so it must be set before the adapter is attached.
	 */
	boolean mIsSearchMode = false;
	BusinessListingFragment mRecommendedFragment;
	BusinessListingFragment mDistanceFragment;
	BusinessListingFragment mNameFragment;
	boolean mIsListMode = true;
	MenuItem mToggleMenu;
	private final String TAG = "BusinessMainActivity"; 
	@Override
	public int getLayoutXML() { return R.layout.business_detail_activity; }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The listing pages take their list when they are made, so after a turn or a restore they
		// are made again from the intent below instead of being brought back empty by the system.
		super.onCreate(null);
		
		// get business list data
		Gson gson = new Gson();
		
		// The list arrives as JSON in the intent's action, put there by
		// onGetBusinessThreadReturned from the thread's raw data.
		mBusinessList = gson.fromJson(getIntent().getAction(), new TypeToken<List<BusinessData>>(){}.getType());
		Location myLocation = MyService.getLocation();
		String title = getIntent().getStringExtra("title");
		
		mCategoryData = (CategoryData) getIntent().getSerializableExtra("category");
		
		// An explicit title wins, otherwise the category name is used; the title can still end up
		// null.
		if(title == null && mCategoryData != null) {
			title = mCategoryData.name;
		}
		// Without a known location nothing is reordered and the featured flags stay as received.
		if( myLocation != null){
			Location loc = new Location("");
			ArrayList<BusinessData> featuredList = new ArrayList<BusinessData>();
			
			float meter;
			for(BusinessData curr: mBusinessList){
				// Flagged entries are collected; under the 'Nearby Business' title their flag is
				// cleared as they are collected.
				if(curr.featured>0){
					//to make sure nearby businesses will not be set as featured
					if(title != null && title.equals("Nearby Business"))
						curr.featured=0;
					loc.setLatitude(curr.latitude );
					loc.setLongitude(curr.longitude);
				
				// The distance is only logged and plays no part in the order.
				meter = myLocation.distanceTo(loc);
				Log.e(TAG,"found featured "+curr.name+ ", distance=" + meter);
						// put the found items to front
						featuredList.add(curr); 
				}
			}
			// Featured entries are moved only when the title isn't 'Nearby Business'; a null title
			// counts as not nearby.
			if(featuredList.size()>0 && ( (title == null )  
					|| !title.equals("Nearby Business"))){
				Log.i("test", " in if "+ title);
				// removeAll followed by addAll(0) moves the featured entries to the front in the
				// order they were found: [A, B*, C, D*] becomes [B*, D*, A, C].
				mBusinessList.removeAll(featuredList);
				mBusinessList.addAll(0, featuredList);
			}
		}
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(title);
		
		mIsSearchMode = getIntent().getBooleanExtra("isSearchMode", false);
		// The adapter's page count depends on mIsSearchMode, read just above, and is queried as
		// soon as setAdapter runs.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.bmPager);
		// With at most three pages, a limit of 5 keeps every page alive, so the map toggle can
		// read any page's list view.
		mViewPager.setOffscreenPageLimit( 5);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Swiping selects the matching tab and onTabSelected moves the pager, which keeps the two
		// in step; the order of the tabs must therefore match the adapter's page order.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// One tab a page: search mode adds the recommended page first.
		if(mIsSearchMode)
			createTab(R.layout.tab_layout,R.id.tab_title,"Recommended",R.id.tab_icon,R.drawable.tab_recommended);
		createTab(R.layout.tab_layout,R.id.tab_title,"Distance",R.id.tab_icon,R.drawable.tab_distance);
		createTab(R.layout.tab_layout,R.id.tab_title,"Name",R.id.tab_icon,R.drawable.tab_name);
	 }
	
	/**
	 * A tab's position follows the order of calls. The labels are set after addTab, which still
	 * works because the tab holds this same inflated view.
	 */
	public void createTab(int view,int titleView,String title,int imageId,int imageRes){
		View v_placeholder = LayoutInflater.from(this).inflate(view, null);
		ActionBar actionBar = getSupportActionBar();
		ActionBar.Tab tab1= actionBar.newTab();
		tab1.setTabListener(this);
		tab1.setCustomView(v_placeholder);
		actionBar.addTab(tab1);
		
		 
		TextView titleT = (TextView) v_placeholder.findViewById(titleView);
		titleT.setText(title);
		ImageView icon = (ImageView) v_placeholder.findViewById(imageId);
		icon.setImageResource(imageRes);
		
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.business_main, menu);
		
		mToggleMenu = menu.findItem(R.id.action_map);
		
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		if(item.getItemId() == R.id.action_map) {
						
			// A position means a different fragment in each mode: in search mode 0, 1 and 2 are
			// Recommended, Distance and Name; otherwise 0 and 1 are Distance and Name.
			int pos = mViewPager.getCurrentItem();
			
			if(mIsSearchMode){
				if(pos==0)
					mRecommendedFragment.switchMap();
				else if(pos==1)
					mDistanceFragment.switchMap();
				else
					mNameFragment.switchMap();
			} else {
				if(pos==0)
					mDistanceFragment.switchMap();
				else if(pos==1)
					mNameFragment.switchMap();	
			}
			
			// The icon follows the page just switched, as each page keeps its own mode.
			mIsListMode = ((BusinessListingFragment) mSectionsPagerAdapter.getItem(pos)).lvListView.getVisibility() == View.VISIBLE;
			// The icon offers the other mode: a map icon while the list is visible, a list icon
			// while the map is.
			mToggleMenu.setIcon( (mIsListMode)?R.drawable.ic_map:R.drawable.ic_list);
			
		} else {
			returnVal = super.onOptionsItemSelected(item);
		}
		
		return returnVal;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the search view's default handling; only a submit
		// starts a search.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// An empty query starts nothing but is still reported as handled.
		if(query.length() > 0) {

			showWait();

			// The category id keeps the search inside the opened category, and -1 is sent when
			// there is none.
			GetBusinessThread th = new GetBusinessThread(this, mCategoryData!=null?mCategoryData.id:-1, 
				MyService.getLocation(), query, 1);
			th.start();
		}
		return true;
	}
	
	@Override
	public void onGetBusinessThreadReturned(final ArrayList<BusinessData> result, final String rawData) {
	
		// The thread calls back off the UI thread, so the dialog and the activity start are posted
		// to it.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				hideWait();
				Intent intent = new Intent(mContext, BusinessMainActivity.class);
				// The raw JSON travels as the action and is parsed in the new instance's onCreate;
				// no category is passed on, so searches from that instance send -1.
				intent.setAction(rawData);
				// No results shows a dialog and opens nothing.
				if (result.size() <= 0){
					ShowSimpleDialog(null, "No result found");				
				} else {
					// For example, 3 results give 'Found 3 results', and exactly 1 keeps 'Found 1
					// result'.
					String title = "Found 1 result";

					if (result.size() > 1){
						title = "Found " + result.size() + " results";
					} else if(result.size() == 1){
						title = "Found 1 result";
					}
					intent.putExtra("title", title);
					intent.putExtra("isSearchMode", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onError( final String error) {
		
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				hideWait();
				// Hides the wait indicator that onQueryTextSubmit started, then shows the error
				// text.
				Toast.makeText(BusinessMainActivity.this, error, Toast.LENGTH_LONG).show();
			}
		});
		
	}

	/**
	 * Fragments are made lazily and kept in the activity's fields, so getItem and the map toggle
	 * get the same instance for a position.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			
			if(mIsSearchMode){
				if(position==0){
					if(mRecommendedFragment == null) mRecommendedFragment = new BusinessListingFragment(mBusinessList,BusinessListingFragment.BUSINESS_RECOMMENDED);
					fragment = mRecommendedFragment;
				}else if(position==1){
					if(mDistanceFragment == null) mDistanceFragment = new BusinessListingFragment(mBusinessList, BusinessListingFragment.BUSINESS_DISTANCE);
					fragment = mDistanceFragment;
				}else{
					if(mNameFragment == null) mNameFragment = new BusinessListingFragment(mBusinessList, BusinessListingFragment.BUSINESS_NAME);
					fragment = mNameFragment;	
				}
			}else{
				if(position==0){
					if(mDistanceFragment == null) mDistanceFragment = new BusinessListingFragment(mBusinessList, BusinessListingFragment.BUSINESS_DISTANCE);
					fragment = mDistanceFragment;
				}else{
					if(mNameFragment == null) mNameFragment = new BusinessListingFragment(mBusinessList, BusinessListingFragment.BUSINESS_NAME);
					fragment = mNameFragment;
				}
			}
			
			
			
			return fragment;
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs made in onCreate: three in search mode, two otherwise.
			return mIsSearchMode?3:2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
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
}

/*
 * Builds the three-tab main screen and keeps it in step with the category fetch. A ViewPager hands
 * out the three fragment instances held in fields, and the action-bar tabs and the pager follow
 * each other both ways. It also sets up the slide menu and starts GetCategoriesThread. The
 * thread's result is moved onto the UI thread, stored app-wide, copied into mCategoryList and
 * pushed to the business tab once that tab has a view. onCreate assigns setDisplayHomeAsUpEnabled
 * before calling super. When the EXIT extra is set it returns right after finish(), so no service,
 * pager or thread is started.
 */
package directory.jewish.jewishdirectory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.coboltforge.slidemenu.SlideMenu;

import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.thread.GetCategoriesThread;

import java.util.ArrayList;

/**
 * The main screen: Business, Residential and Reverse Phone tabs over a pager, the side menu and
 * the banners. quit() opens it with the EXIT extra, which closes it.
 */
public class MainActivity extends BaseFragmentActivity implements ActionBar.TabListener, GetCategoriesThread.GetCategoriesThreadInterface {

	private final String TAG = "MainActivity";
	private static final String[] TAB_TITLES = { "Business", "Residential", "Reverse Phone" };

	/** The top-level categories, which the business tab copies when it is created. */
	public ArrayList<CategoryData> mCategoryList = new ArrayList<CategoryData>();

	ViewPager mViewPager;
	BusinessFragment mBusinessFragment = new BusinessFragment();
	ResidentialFragment mResidentialFragment = new ResidentialFragment();
	ReversePhoneFragment mReversePhoneFragment = new ReversePhoneFragment();
	private SlideMenu slidemenu;

	@Override
	public int getLayoutXML() {
		return R.layout.main_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setDisplayHomeAsUpEnabled = false;
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		startService(new Intent(this, MyService.class));

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With three pages, an offscreen limit of TAB_TITLES.length (3) keeps every page alive, so
		// no tab's view is torn down while swiping between the others.
		mViewPager.setOffscreenPageLimit(TAB_TITLES.length);
		// The adapter returns the field instances, so mBusinessFragment is the same object the
		// category callback later checks and updates.
		mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Swipes select the matching tab, and tab taps come back through onTabSelected to
		// setCurrentItem; each direction drives the other.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Tabs are added in TAB_TITLES order, which must match the position mapping in
		// SectionsPagerAdapter.getItem.
		for (String title : TAB_TITLES) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}

		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		slidemenu.init(this, 0, this, 300);
		addRight(slidemenu);

		// Started last, once the views exist; the result arrives on the worker thread through
		// onGetCategoriesThreadReturned.
		new GetCategoriesThread(this).start();
	}

	@Override
	public void onGetCategoriesThreadReturned(final ArrayList<CategoryData> categories) {
		// Every list and view change is posted to the UI thread. A null result only shows the
		// connection dialog and leaves mCategoryList as it was.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (categories == null) {
					showErrorConnectionDialog();
					return;
				}
				MyApplication.msCategoryList = categories;
				// mCategoryList is cleared and refilled in place rather than replaced, so anything
				// holding this same list object sees the new contents.
				mCategoryList.clear();
				mCategoryList.addAll(MyApplication.getMainCategory());
				MyApplication.addLog(TAG, "onGetCategoriesThreadReturned size=" + mCategoryList.size());
				// Before its view exists the business tab copies mCategoryList in onCreateView.
				if (mBusinessFragment.getView() != null) {
					mBusinessFragment.onCategoryReady(mCategoryList);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings action opens the slide menu; all other items go to the base class.
		if (item.getItemId() == R.id.action_settings) {
			slidemenu.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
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

	/**
	 * Position 0 gives business and 1 gives residential; any other position gives reverse phone,
	 * and with getCount at 3 that is only position 2.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return mBusinessFragment;
			} else if (position == 1) {
				return mResidentialFragment;
			}
			return mReversePhoneFragment;
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}
	}
}

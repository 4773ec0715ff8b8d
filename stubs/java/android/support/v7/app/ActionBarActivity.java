// Stand-in for appcompat-v7's ActionBarActivity: a support-v4 FragmentActivity whose
// getSupportActionBar() wraps the framework's own action bar. Not the real library.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar mSupportActionBar;

	/**
	 * Returns a wrapper around the framework action bar, or null when the window has none
	 * (for example under a NoTitleBar or Translucent theme). The wrapper is kept for as long
	 * as the framework action bar stays the same.
	 */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		if (bar == null) {
			return null;
		}
		if (mSupportActionBar == null || mSupportActionBar.mBar != bar) {
			mSupportActionBar = new ActionBar(bar);
		}
		return mSupportActionBar;
	}
}

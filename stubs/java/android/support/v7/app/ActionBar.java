// Stand-in for appcompat-v7's ActionBar: a thin wrapper that forwards to the framework
// android.app.ActionBar. Not the real library.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Every call is passed to the wrapped framework action bar. Tabs are wrapped in the same way:
 * newTab wraps a framework tab, and addTab hands back the inner one. The listener callbacks report
 * the wrapper Tab, not the framework tab. In appcompat, ActionBar is abstract, while here it is a
 * concrete class.
 */
public class ActionBar {

	public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

	final android.app.ActionBar mBar;

	ActionBar(android.app.ActionBar bar) {
		mBar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		mBar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setDisplayUseLogoEnabled(boolean useLogo) {
		mBar.setDisplayUseLogoEnabled(useLogo);
	}

	public void setIcon(int resId) {
		mBar.setIcon(resId);
	}

	public void setBackgroundDrawable(Drawable d) {
		mBar.setBackgroundDrawable(d);
	}

	public void hide() {
		mBar.hide();
	}

	public void setTitle(CharSequence title) {
		mBar.setTitle(title);
	}

	public void setNavigationMode(int mode) {
		mBar.setNavigationMode(mode);
	}

	public void setCustomView(View view) {
		mBar.setCustomView(view);
	}

	public Tab newTab() {
		return new Tab(mBar.newTab());
	}

	public void addTab(Tab tab) {
		mBar.addTab(tab.mTab);
	}

	public void setSelectedNavigationItem(int position) {
		mBar.setSelectedNavigationItem(position);
	}

	/** One action bar tab; wraps a framework tab. */
	public static class Tab {

		final android.app.ActionBar.Tab mTab;

		Tab(android.app.ActionBar.Tab tab) {
			mTab = tab;
		}

		public Tab setText(CharSequence text) {
			mTab.setText(text);
			return this;
		}

		public Tab setIcon(int resId) {
			mTab.setIcon(resId);
			return this;
		}

		public Tab setCustomView(View view) {
			mTab.setCustomView(view);
			return this;
		}

		public int getPosition() {
			return mTab.getPosition();
		}

		/**
		 * Forwards the framework tab callbacks to the listener with this wrapper. The
		 * transaction passed on is always null: the app's listeners never use it.
		 */
		public Tab setTabListener(final TabListener listener) {
			mTab.setTabListener(new android.app.ActionBar.TabListener() {
				@Override
				public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
					listener.onTabSelected(Tab.this, null);
				}

				@Override
				public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
					listener.onTabUnselected(Tab.this, null);
				}

				@Override
				public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
					listener.onTabReselected(Tab.this, null);
				}
			});
			return this;
		}
	}

	public interface TabListener {
		void onTabSelected(Tab tab, FragmentTransaction ft);

		void onTabUnselected(Tab tab, FragmentTransaction ft);

		void onTabReselected(Tab tab, FragmentTransaction ft);
	}
}

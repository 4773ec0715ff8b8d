/*
 * Follows a business from a list row to its detail screen. Given only the row's data,
 * BusinessDetailActivity finishes and hands over to BusinessDetailTransparentActivity, which loads
 * the business and opens BusinessDetailActivity again with it. The loaded screen is checked tab by
 * tab, then for sharing, reporting and a later refresh. A second test stops the backend to see the
 * loader fail.
 */
package directory.jewish.jewishdirectory.business.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import backendstub.BackendServer;

import com.google.gson.Gson;

import directory.jewish.jewishdirectory.AppTestSupport;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.ReportActivity;
import directory.jewish.jewishdirectory.data.BusinessData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Business details: the loader, the four tabs, share and report. */
@RunWith(RobolectricTestRunner.class)
public class BusinessDetailsTest {

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
		AppTestSupport.startMain();
	}

	@Test
	public void loaderOpensTheWholeBusinessWithItsTabsShareReportPhotosAndDeals() {
		// Only id, name and image are set, so the phone, photos and deals checked later must come
		// from the loader's fetch.
		BusinessData row = new BusinessData();
		row.id = 101;
		row.name = "Mama Rosa's Kosher Pizza";
		row.image = "http://www.app-backend.example/images/biz_101.png";
		Intent fromRow = new Intent().putExtra("data", row);
		BusinessDetailActivity first = Robolectric.buildActivity(BusinessDetailActivity.class, fromRow).setup().get();
		assertTrue(first.isFinishing());
		BusinessDetailTransparentActivity loader = AppTestSupport.next(first, BusinessDetailTransparentActivity.class);
		AppTestSupport.waitFor("details", () -> shadowOf(loader).peekNextStartedActivity() != null);
		BusinessDetailActivity details = AppTestSupport.next(loader, BusinessDetailActivity.class);
		assertTrue(loader.isFinishing());

		ActionBar bar = details.getActionBar();
		assertEquals("Mama Rosa's Kosher Pizza", bar.getTitle().toString());
		String[] tabs = { "Profile", "Details", "Photos", "Deals" };
		assertEquals(4, bar.getTabCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(tabs[i], bar.getTabAt(i).getText());
		}
		ViewPager pager = (ViewPager) details.findViewById(R.id.bmPager);
		// Visiting pages 3 down to 0 makes the pager create every tab's fragment view, which the
		// checks below read.
		for (int page = 3; page >= 0; page--) {
			pager.setCurrentItem(page);
		}
		// The backend's list answers drop photos and deals and only get_business_details.php
		// carries them, so three and two pages show that the full business arrived.
		assertEquals(3, swipeThrough(details.mBusinessDetailPhotosFragment.getView()));
		assertEquals(2, swipeThrough(details.mBusinessDetailDealsFragment.getView()));
		assertEquals("Pizza", ((TextView) details.mBusinessDetailDetailsFragment.getView().findViewById(R.id.txtSubtitle)).getText().toString());

		View profile = details.mBusinessDetailProfileFragment.getView();
		profile.findViewById(R.id.btnShare).performClick();
		// Share starts a chooser whose EXTRA_INTENT holds the text: the name on the first line and
		// a "Phone : " line further on.
		Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Mama Rosa's Kosher Pizza\n"));
		assertTrue(text, text.contains("\nPhone : " + details.mBusinessData.phone));

		profile.findViewById(R.id.btnReport).performClick();
		Intent report = shadowOf(details).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(101, ((BusinessData) report.getSerializableExtra("data")).id);

		// a refreshed business from the detail thread
		BusinessData renamed = new Gson().fromJson(new Gson().toJson(details.mBusinessData), BusinessData.class);
		// The Gson round trip yields a separate copy, so renaming it leaves details.mBusinessData
		// alone until the callback hands it over.
		renamed.name = "Mama Rosa's Pizzeria";
		details.onGetBusinessDetailThreadReturned(renamed);
		// Idling the main looper runs work posted by the callback before the checks; a tab count
		// still at 4 shows the refresh does not add tabs again.
		ShadowLooper.idleMainLooper();
		assertEquals(4, bar.getTabCount());
		assertEquals("Mama Rosa's Pizzeria",
				((TextView) details.mBusinessDetailProfileFragment.getView().findViewById(R.id.txtName)).getText().toString());
	}

	@Test
	public void loaderSaysWhenTheBusinessCannotBeLoaded() {
		BusinessData row = new BusinessData();
		row.id = 101;
		// Stopping the backend makes the loader's request fail; the finally block restarts it so
		// later tests find the server again.
		BackendServer.stop();
		try {
			BusinessDetailTransparentActivity loader = Robolectric
					.buildActivity(BusinessDetailTransparentActivity.class, new Intent().putExtra("data", row)).setup().get();
			AppTestSupport.waitFor("answer", loader::isFinishing);
			assertEquals("Unable to establish a Internet connection", ShadowToast.getTextOfLatestToast());
			// On failure the loader shows the toast and finishes without opening the detail
			// screen.
			assertNull(shadowOf(loader).getNextStartedActivity());
		} finally {
			BackendServer.start();
		}
	}

	/** Swipes to every page and back; returns the number of pages. */
	private static int swipeThrough(View tab) {
		// setCurrentItem with smoothScroll off jumps straight to each page, forward and then back,
		// so every page gets instantiated.
		ViewPager pager = (ViewPager) tab.findViewById(R.id.vpPager);
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			pager.setCurrentItem(i, false);
		}
		for (int i = count - 1; i >= 0; i--) {
			pager.setCurrentItem(i, false);
		}
		return count;
	}
}

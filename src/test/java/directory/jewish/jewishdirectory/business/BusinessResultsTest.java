/*
 * Exercises business search from the main screen's first tab against the backend. It covers the
 * results screen with its Recommended, Distance and Name tabs, the map with numbered pins,
 * searching again from the action bar, surviving a rotation and opening a row's details. setUp
 * starts a fresh main screen for each test, and the search helpers click on it.
 */
package directory.jewish.jewishdirectory.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import directory.jewish.jewishdirectory.AppTestSupport;
import directory.jewish.jewishdirectory.MainActivity;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.business.details.BusinessDetailActivity;
import directory.jewish.jewishdirectory.data.BusinessData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

/** Business results and details. */
@RunWith(RobolectricTestRunner.class)
public class BusinessResultsTest {

	MainActivity main;

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
		main = AppTestSupport.startMain();
	}

	private BusinessMainActivity search(String keyword) {
		searchFromTheMainScreen(keyword);
		return AppTestSupport.next(main, BusinessMainActivity.class);
	}

	/** Searches the keyword on the business tab and waits for the results screen to be started. */
	private void searchFromTheMainScreen(String keyword) {
		android.view.View tab = main.getSupportFragmentManager().getFragments().get(0).getView();
		((TextView) tab.findViewById(R.id.etSearch)).setText(keyword);
		tab.findViewById(R.id.btnSearch).performClick();
		// The click does not start the results screen at once, so the test waits until some
		// activity has been started.
		AppTestSupport.waitFor("results", () -> shadowOf(main).peekNextStartedActivity() != null);
	}

	private static List<String> names(BusinessListingFragment fragment) {
		return AppTestSupport.names((ListView) fragment.getView().findViewById(R.id.lvListView));
	}

	@Test
	public void searchResultsHaveThreeTabsFeaturedFirstAndNumberedPinsOnTheMap() {
		BusinessMainActivity results = search("kosher");
		ActionBar bar = results.getActionBar();
		assertEquals(3, bar.getTabCount());
		String[] titles = { "Recommended", "Distance", "Name" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText());
		}
		// By name Greenfield would come first, so Mama Rosa's leading the Name tab shows featured
		// rows are placed ahead of the sort order.
		assertEquals(List.of("Mama Rosa's Kosher Pizza", "Greenfield Kosher Market"), names(results.mNameFragment));
		assertEquals(List.of("Mama Rosa's Kosher Pizza", "Greenfield Kosher Market"), names(results.mRecommendedFragment));
		((ViewPager) results.findViewById(R.id.bmPager)).setCurrentItem(2);
		assertEquals(2, bar.getSelectedNavigationIndex());

		// The map menu item swaps the list for a map: pins appear after a wait, the first pin
		// belongs to the first row, the camera has been set and the list becomes INVISIBLE.
		shadowOf(results).clickMenuItem(R.id.action_map);
		GoogleMap map = results.mNameFragment.customMapFragment.getMap();
		AppTestSupport.waitFor("pins", () -> map.markers.size() == 2);
		assertEquals("Mama Rosa's Kosher Pizza", map.markers.get(0).getTitle());
		assertNotNull(map.camera);
		assertEquals(android.view.View.INVISIBLE, results.mNameFragment.lvListView.getVisibility());

		// The SearchView lives in the options menu, so the menu is built by hand on a RoboMenu to
		// reach it. Submitting a query starts a new results screen.
		RoboMenu menu = new RoboMenu(results);
		results.onCreateOptionsMenu(menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setQuery("bakery", true);
		AppTestSupport.waitFor("new results", () -> shadowOf(results).peekNextStartedActivity() != null);
		BusinessMainActivity again = AppTestSupport.next(results, BusinessMainActivity.class);
		// "bakery" matches a single business, so the title uses the singular wording.
		assertEquals("Found 1 result", again.getActionBar().getTitle().toString());
	}

	@Test
	public void turningThePhoneKeepsTheListsAndTheirMap() {
		searchFromTheMainScreen("kosher");
		// Building the activity through a controller from the started intent allows recreate(),
		// which rebuilds it as turning the phone would.
		ActivityController<BusinessMainActivity> controller = Robolectric
				.buildActivity(BusinessMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		controller.recreate();
		BusinessMainActivity turned = controller.get();
		assertEquals(List.of("Mama Rosa's Kosher Pizza", "Greenfield Kosher Market"),
				AppTestSupport.names((ListView) turned.findViewById(R.id.lvListView)));
		assertEquals(3, turned.getActionBar().getTabCount());
		// After recreation the map item must still be handled and must still hide the recommended
		// list.
		assertTrue(shadowOf(turned).clickMenuItem(R.id.action_map));
		assertEquals(android.view.View.INVISIBLE, turned.mRecommendedFragment.lvListView.getVisibility());
	}

	@Test
	public void rowOpensTheBusinessDetails() {
		BusinessMainActivity results = search("pizza");
		ListView lv = (ListView) results.mRecommendedFragment.getView().findViewById(R.id.lvListView);
		// Row 1's view is built straight from the adapter and clicked; the business travels as the
		// serializable "data" extra.
		lv.getAdapter().getView(1, null, lv).performClick();
		Intent intent = shadowOf(results).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Slice of Zion Pizzeria", ((BusinessData) intent.getSerializableExtra("data")).name);
	}
}

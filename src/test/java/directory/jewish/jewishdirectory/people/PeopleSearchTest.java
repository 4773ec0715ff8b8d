/*
 * Runs the residential (tab 1) and reverse phone (tab 2) searches from the main screen and checks
 * the NearbyPeopleActivity they open: titles, row order for a set location, numbered map pins,
 * searching again and the suggestions each box gets from the backend. search types into a tab and
 * clicks, then opened waits for the started people screen. MyService is created in setUp before
 * the main screen.
 */
package directory.jewish.jewishdirectory.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import directory.jewish.jewishdirectory.AppTestSupport;
import directory.jewish.jewishdirectory.MainActivity;
import directory.jewish.jewishdirectory.MyService;
import directory.jewish.jewishdirectory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

/** Residential and reverse phone searches and the people results. */
@RunWith(RobolectricTestRunner.class)
public class PeopleSearchTest {

	MainActivity main;

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
		Robolectric.buildService(MyService.class).create();
		main = AppTestSupport.startMain();
	}

	private View tab(int index) {
		return main.getSupportFragmentManager().getFragments().get(index).getView();
	}

	private NearbyPeopleActivity search(int tabIndex, String text) {
		((AutoCompleteTextView) tab(tabIndex).findViewById(R.id.etSearch)).setText(text);
		tab(tabIndex).findViewById(R.id.btnSearch).performClick();
		return opened(main);
	}

	private static NearbyPeopleActivity opened(Activity from) {
		AppTestSupport.waitFor("people", () -> shadowOf(from).peekNextStartedActivity() != null);
		return AppTestSupport.next(from, NearbyPeopleActivity.class);
	}

	private static List<String> names(NearbyPeopleActivity people) {
		return AppTestSupport.names((ListView) people.findViewById(R.id.lvListView));
	}

	@Test
	public void nameSearchShowsTheMatchingPeople() {
		// The backend keeps only people whose name contains every word of the query, ignoring
		// case, so "david cohen" finds one person.
		NearbyPeopleActivity people = search(1, "david cohen");
		assertEquals("Found 1 result", people.getActionBar().getTitle().toString());
		assertEquals(List.of("David Cohen"), names(people));
	}

	@Test
	public void resultsPutNearbyFeaturedFirstThenDistanceWithPinsAndSearchAgain() {
		// MyService.setLocation fixes the place that the results are ordered from.
		MyService.setLocation(40.7128, -74.0060, "Manhattan, NY");
		NearbyPeopleActivity people = search(1, "a");
		assertEquals("Found 8 results", people.getActionBar().getTitle().toString());
		assertEquals(List.of("David Cohen", "Miriam Goldberg", "Yosef Friedman", "Leah Rosenberg", "Sarah Levine", "Rachel Adler",
				"Aaron Katz", "Benjamin Stein"), names(people));
		for (int i = 0; i < 8; i++) {
			// Here pins number the rows in display order, 1 to 8.
			assertEquals("pin of row " + i, i + 1, people.mDataList.get(i).mOrderNumber);
		}

		shadowOf(people).clickMenuItem(R.id.action_map);
		GoogleMap map = ((SupportMapFragment) people.getSupportFragmentManager().findFragmentById(R.id.flNearbyPeopleMapContainer)).getMap();
		AppTestSupport.waitFor("pins", () -> map.markers.size() == 8);
		assertEquals("David Cohen", map.markers.get(0).getTitle());
		assertNotNull(map.camera);

		// The SearchView sits in the options menu, so the menu is built on a RoboMenu to reach it.
		// Submitting "levine" starts a new people screen.
		RoboMenu menu = new RoboMenu(people);
		people.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("levine", true);
		NearbyPeopleActivity again = opened(people);
		assertEquals(List.of("Sarah Levine"), names(again));
	}

	@Test
	public void featuredPeopleFartherThanTwoMilesTakeTheirDistancePlace() {
		MyService.setLocation(40.788, -73.979, "Upper West Side, NY");
		// From this place some featured people are more than two miles away, so they leave the top
		// and take their distance rank instead.
		assertEquals(List.of("Aaron Katz", "Leah Rosenberg", "Yosef Friedman", "Rachel Adler", "David Cohen", "Miriam Goldberg",
				"Sarah Levine", "Benjamin Stein"), names(search(1, "a")));
	}

	@Test
	public void typedNumberFindsThePeopleWithThoseDigits() {
		NearbyPeopleActivity one = search(2, "555-0142");
		// The phone tab words its title as "N result(s) found", unlike the residential "Found N
		// result(s)".
		assertEquals("1 result found", one.getActionBar().getTitle().toString());
		assertEquals(List.of("David Cohen"), names(one));
		// The backend compares digits only, so "555-0142" looks for 5550142, and "555" matches 8
		// people.
		assertEquals("8 results found", search(2, "555").getActionBar().getTitle().toString());
		((AutoCompleteTextView) tab(2).findViewById(R.id.etSearch)).setText("");
		tab(2).findViewById(R.id.btnSearch).performClick();
		// An empty number is refused with a dialog instead of a search.
		assertEquals("Please input the phone number", AppTestSupport.dialogMessage());
	}

	@Test
	public void residentialAndPhoneBoxesSuggestFromTheBackend() {
		assertEquals("David Cohen", suggestion(1, "dav"));
		// Phone suggestions match on digits but return the stored formatted number, so "0142"
		// offers "(212) 555-0142".
		assertEquals("(212) 555-0142", suggestion(2, "0142"));
	}

	private String suggestion(int tabIndex, String text) {
		AutoCompleteTextView box = (AutoCompleteTextView) tab(tabIndex).findViewById(R.id.etSearch);
		box.setText(text);
		// Suggestions arrive after a backend call, so the test waits for the adapter to be set and
		// non-empty.
		AppTestSupport.waitFor("suggestions", () -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
		return box.getAdapter().getItem(0).toString();
	}
}

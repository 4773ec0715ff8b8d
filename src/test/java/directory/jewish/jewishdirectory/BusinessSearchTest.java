/*
 * Drives the business tab of MainActivity against the backend. It covers the category grid and its
 * text filter across levels, and the error dialog when the backend is down. It also covers opening
 * leaf and parent categories, keyword search by button, by Enter and by picked suggestion, and the
 * delayed suggestions. setUp resets static state and waits until the grid has categories.
 * openedList waits for the started BusinessMainActivity, builds it, and reads its title and the
 * names on its first page.
 */
package directory.jewish.jewishdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.BackendServer;

import directory.jewish.jewishdirectory.business.BusinessMainActivity;
import directory.jewish.jewishdirectory.data.CategoryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The business tab: category grid, its filter, categories and keyword search. */
@RunWith(RobolectricTestRunner.class)
public class BusinessSearchTest {

	MainActivity main;
	View tab;
	AutoCompleteTextView etSearch;

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
		main = AppTestSupport.startMain();
		tab = main.mBusinessFragment.getView();
		etSearch = (AutoCompleteTextView) tab.findViewById(R.id.etSearch);
	}

	/**
	 * Category names the grid's adapter holds, in order.
	 */
	private List<String> grid() {
		GridView grid = (GridView) tab.findViewById(R.id.gvGridView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((CategoryData) grid.getAdapter().getItem(i)).name);
		}
		return names;
	}

	private void tapCategory(String name) {
		GridView grid = (GridView) tab.findViewById(R.id.gvGridView);
		// Uses the name's index as the position; a name not in the grid gives -1.
		grid.performItemClick(null, grid().indexOf(name), 0);
	}

	/** The business list opened last: its action bar title and the names on its first page. */
	private String openedList(StringBuilder names) {
		AppTestSupport.waitFor("business list", () -> shadowOf(main).peekNextStartedActivity() != null);
		BusinessMainActivity list = AppTestSupport.next(main, BusinessMainActivity.class);
		// Row names joined with ", "; callers compare against this text or search it.
		names.append(String.join(", ", AppTestSupport.names((ListView) list.findViewById(R.id.lvListView))));
		return list.getActionBar().getTitle().toString();
	}

	@Test
	public void gridShowsTopCategoriesAndTypingFiltersAllThreeLevels() {
		// With no filter, only the four top-level categories show.
		assertEquals(List.of("Food & Dining", "Services", "Synagogues", "Judaica & Gifts"), grid());
		etSearch.setText("SERV");
		// Filtering ignores case and also reaches subcategories. "SERV" matches one top-level
		// category and two of its children; "pizza" matches a single category further down.
		assertEquals(List.of("Services", "Home Services", "Professional Services"), grid());
		etSearch.setText("pizza");
		assertEquals(List.of("Pizza"), grid());
		etSearch.setText("");
		assertEquals(4, grid().size());

		// the pager takes the tab's view down and makes it again, as it does past its page limit
		FragmentManager fragments = main.getSupportFragmentManager();
		// Detaching and reattaching destroys and recreates the fragment's view. The new grid must
		// again hold the unfiltered top-level list.
		fragments.beginTransaction().detach(main.mBusinessFragment).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(main.mBusinessFragment).commit();
		fragments.executePendingTransactions();
		tab = main.mBusinessFragment.getView();
		assertEquals(List.of("Food & Dining", "Services", "Synagogues", "Judaica & Gifts"), grid());
	}

	@Test
	public void categoriesThatCannotBeLoadedSaySo() {
		// With the backend down, a new main screen must show the connection error dialog. finally
		// starts the backend again for later tests.
		BackendServer.stop();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			AppTestSupport.waitFor("answer", () -> "Unable to establish a Internet connection".equals(AppTestSupport.dialogMessage()));
		} finally {
			BackendServer.start();
		}
	}

	@Test
	public void leafCategoryOpensItsBusinessesTitledWithTheCategory() {
		tapCategory("Synagogues");
		StringBuilder names = new StringBuilder();
		// A leaf category opens the list at once, titled with the category, here with one
		// business.
		assertEquals("Synagogues", openedList(names));
		assertEquals("Beth Shalom Community Synagogue", names.toString());
	}

	@Test
	public void parentCategoryOpensCollapsibleSubCategoriesWhoseChildOpensItsList() {
		tapCategory("Services");
		SubCategoryActivity sub = AppTestSupport.next(main, SubCategoryActivity.class);
		assertEquals("  in Services", ((TextView) sub.findViewById(R.id.txtCategoryName)).getText().toString());
		ListView lv = (ListView) sub.findViewById(R.id.lvListView);
		// Tapping a parent row expands its children beneath it, and tapping it again collapses
		// them. After the third tap the rows are [Home Services, Electricians, Plumbers,
		// Professional Services], so index 2 is Plumbers.
		assertEquals("[Home Services, Professional Services]", rows(lv));
		lv.performItemClick(null, 0, 0);
		assertEquals("[Home Services, Electricians, Plumbers, Professional Services]", rows(lv));
		lv.performItemClick(null, 0, 0);
		assertEquals("[Home Services, Professional Services]", rows(lv));
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 0);
		// Waits on the subcategory screen, which starts the list itself.
		AppTestSupport.waitFor("business list", () -> shadowOf(sub).peekNextStartedActivity() != null);
		BusinessMainActivity list = AppTestSupport.next(sub, BusinessMainActivity.class);
		assertEquals("Plumbers", list.getActionBar().getTitle().toString());
	}

	private static String rows(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(((CategoryData) lv.getAdapter().getItem(i)).name);
		}
		return names.toString();
	}

	@Test
	public void keywordSearchesFromButtonEnterAndPickedSuggestion() {
		etSearch.setText("dairy");
		tab.findViewById(R.id.btnSearch).performClick();
		StringBuilder names = new StringBuilder();
		// The title counts results: "Found 2 results" here, but the singular "Found 1 result"
		// below.
		assertEquals("Found 2 results", openedList(names));
		assertTrue(names.toString().contains("Golden Blintz Dairy Café"));
		// A search saves its keyword as a suggestion in the app database.
		assertTrue(main.mDatabase.isSuggestionExist("dairy"));

		etSearch.setText("bakery");
		// Releasing Enter in the field starts the search, as the button does.
		etSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("Found 1 result", openedList(new StringBuilder()));

		etSearch.setText("Slice");
		AppTestSupport.waitFor("suggestions", () -> etSearch.getAdapter() != null && etSearch.getAdapter().getCount() > 0);
		assertEquals("Slice of Zion Pizzeria", etSearch.getAdapter().getItem(0).toString());
		// Selecting row 0 and completing stands for picking the suggestion, which searches for
		// that business at once.
		etSearch.setListSelection(0);
		etSearch.performCompletion();
		names = new StringBuilder();
		assertEquals("Found 1 result", openedList(names));
		assertEquals("Slice of Zion Pizzeria", names.toString());
	}

	@Test
	public void emptyKeywordAsksForOneAndUnknownKeywordFindsNothing() {
		tab.findViewById(R.id.btnSearch).performClick();
		assertEquals("Please input the keyword", AppTestSupport.dialogMessage());
		etSearch.setText("zzzz");
		tab.findViewById(R.id.btnSearch).performClick();
		AppTestSupport.waitFor("answer", () -> "No result found".equals(AppTestSupport.dialogMessage()));
		assertEquals(null, shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void suggestionsComeFromTheThirdCharacterAfterASecond() {
		// Two characters bring no suggestions even after 1.5 s; at three characters they are
		// fetched.
		etSearch.setText("sl");
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(null, etSearch.getAdapter());
		etSearch.setText("sli");
		AppTestSupport.waitFor("suggestions", () -> etSearch.getAdapter() != null && etSearch.getAdapter().getCount() > 0);
		assertEquals("Slice of Zion Pizzeria", etSearch.getAdapter().getItem(0).toString());
	}
}

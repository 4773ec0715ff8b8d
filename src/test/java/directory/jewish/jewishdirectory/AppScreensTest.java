/*
 * Drives single screens under Robolectric with the backend running. It covers the idle timer that
 * quits the app, the person detail screen with its report and history entry, and the option
 * toggles and what they switch off. It also covers history ordering on the list and the map, and
 * every side-menu entry from two screens. Each test starts from the static state that setUpPhone
 * resets. Each following screen is built from the intent the previous one started, by
 * AppTestSupport.next.
 */
package directory.jewish.jewishdirectory;

import static directory.jewish.jewishdirectory.AppTestSupport.names;
import static directory.jewish.jewishdirectory.AppTestSupport.next;
import static directory.jewish.jewishdirectory.AppTestSupport.record;
import static directory.jewish.jewishdirectory.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.coboltforge.slidemenu.SlideMenu;
import com.google.android.gms.maps.GoogleMap;

import directory.jewish.jewishdirectory.business.BusinessMainActivity;
import directory.jewish.jewishdirectory.business.details.BusinessDetailActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.database.Database;
import directory.jewish.jewishdirectory.maptools.CustomMapFragment;
import directory.jewish.jewishdirectory.people.NearbyPeopleActivity;
import directory.jewish.jewishdirectory.people.PeopleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What rests on the app itself: idle quit, person details, options, history, side menu. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
	}

	@Test
	public void seventySecondsWithoutATouchQuitTheApp() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// timer is a private static field of BaseFragmentActivity, so it is read by reflection
		// with a null receiver.
		Field timer = BaseFragmentActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Pausing must cancel and clear the timer; resuming must schedule a new one.
		controller.pause();
		assertNull("idle timer left running in the background", timer.get(null));
		controller.resume();
		assertNotNull(timer.get(null));
		// Time left until the task runs, measured from now. The check accepts anything above 60 s
		// and up to 70 s.
		long due = main.idleTimer.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue("due in " + due, due > 60000 && due <= 70000);

		// Runs the idle task at once instead of waiting out its delay. The main looper is then
		// idled so the screen is seen finishing.
		main.idleTimer.run();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		// The quit is a started activity with EXIT=true. A MainActivity created from that intent
		// finishes at once.
		Intent exit = shadowOf(main).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue(Robolectric.buildActivity(MainActivity.class, exit).create().get().isFinishing());
	}

	@Test
	public void personDetailsShowThePresentFieldsOpenTheReportAndAreRemembered() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View residential = main.mResidentialFragment.getView();
		((EditText) residential.findViewById(R.id.etSearch)).setText("Sarah Levine");
		residential.findViewById(R.id.btnSearch).performClick();
		waitFor("people list", () -> shadowOf(main).peekNextStartedActivity() != null);
		ListView found = (ListView) next(main, NearbyPeopleActivity.class).findViewById(R.id.lvListView);
		found.getAdapter().getView(0, null, found).performClick();
		PeopleDetailActivity person = next((Activity) found.getContext(), PeopleDetailActivity.class);
		// A click on the list item must open the same person as the click on the row's own view
		// above.
		found.performItemClick(null, 0, 0);
		assertEquals("Sarah Levine", text(next((Activity) found.getContext(), PeopleDetailActivity.class), R.id.txtName));

		assertEquals("Sarah Levine", text(person, R.id.txtName));
		assertEquals("312 Henry Street", text(person, R.id.txtAddress));
		// This person has no second address line, and its view is GONE.
		assertEquals(View.GONE, person.findViewById(R.id.txtAddress2).getVisibility());
		// Line three takes the "City, State Zip" form that Utils.getAddress3 builds.
		assertEquals("Brooklyn, NY 11201", text(person, R.id.txtAddress3));
		assertEquals("(718) 555-0187", text(person, R.id.txtPhone));
		assertEquals("sarah.levine@mail.example", text(person, R.id.txtEmail));
		assertEquals("http://sarahlevine.example", text(person, R.id.txtWebsite));

		person.findViewById(R.id.btnReport).performClick();
		assertEquals("Sarah Levine", text(next(person, ReportActivity.class), R.id.txtName));
		// Two detail screens of the same person were built above, yet history holds one entry for
		// the ResidentialData.
		List<HistoryData> history = Database.GetDatabase(person).getHistoryList();
		assertEquals(1, history.size());
		assertEquals("Sarah Levine", ((ResidentialData) history.get(0).getObject()).name);
	}

	@Test
	public void optionsTogglesPersistAndWhenOffNothingIsSuggestedOrRemembered() throws Exception {
		// Both options start on, and each click turns one off. A new OptionsActivity reads the
		// stored state back.
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals(R.drawable.ic_check_on, image(options, R.id.ibSearchSuggestion));
		assertEquals(R.drawable.ic_check_on, image(options, R.id.ibHistory));
		options.findViewById(R.id.ibSearchSuggestion).performClick();
		options.findViewById(R.id.ibHistory).performClick();
		options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals(R.drawable.ic_check_off, image(options, R.id.ibSearchSuggestion));
		assertEquals(R.drawable.ic_check_off, image(options, R.id.ibHistory));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View business = main.mBusinessFragment.getView();
		AutoCompleteTextView search = (AutoCompleteTextView) business.findViewById(R.id.etSearch);
		search.setText("Pizza");
		// 1.1 s of looper time passes the one-second suggestion delay. The sleep gives a worker
		// thread real time, and the last idle would deliver its result. The adapter must stay
		// null.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(search.getAdapter());
		business.findViewById(R.id.btnSearch).performClick();
		waitFor("business list", () -> shadowOf(main).peekNextStartedActivity() != null);
		// With suggestions off, the searched keyword is not stored.
		assertEquals(0, Database.GetDatabase(main).getSuggestions("Pizza").length);

		BusinessMainActivity list = next(main, BusinessMainActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lvListView);
		rows.getAdapter().getView(0, null, rows).performClick();
		next(list, BusinessDetailActivity.class);
		// With history off, opening a business detail screen adds no entry.
		assertEquals(0, Database.GetDatabase(main).getHistoryList().size());
	}

	@Test
	public void historyListsVisitsNewestFirstOnceEachOnListAndMapAndOpensThem() throws Exception {
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// With no history, the "nothing" label shows and the total text is empty.
		assertEquals(View.VISIBLE, history.findViewById(R.id.txtNothing).getVisibility());
		assertEquals("", text(history, R.id.txtTotal));

		Intent pizza = new Intent(history, BusinessDetailActivity.class).putExtra("data", record(BusinessData.class, 101))
				.putExtra("dataLoaded", true);
		Robolectric.buildActivity(BusinessDetailActivity.class, pizza).setup();
		// History dates are whole seconds, so visits within the same second would tie. Waiting for
		// the next second gives a strict order.
		nextSecond();
		Robolectric.buildActivity(PeopleDetailActivity.class,
				new Intent(history, PeopleDetailActivity.class).putExtra("data", record(ResidentialData.class, 202))).setup();
		history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals(View.GONE, history.findViewById(R.id.txtNothing).getVisibility());
		assertEquals("2 results found", text(history, R.id.txtTotal));
		// Newest first: the person, visited after the pizza place, is on top.
		assertEquals(Arrays.asList("Sarah Levine", "Mama Rosa's Kosher Pizza"), names((ListView) history.findViewById(R.id.lvListView)));

		nextSecond();
		// A repeat visit moves the pizza place to the top instead of adding a second row.
		Robolectric.buildActivity(BusinessDetailActivity.class, pizza).setup();
		history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.lvListView);
		assertEquals(Arrays.asList("Mama Rosa's Kosher Pizza", "Sarah Levine"), names(rows));

		// Map mode makes the list INVISIBLE and adds one marker per entry, in the list's order.
		shadowOf(history).clickMenuItem(R.id.action_map);
		assertEquals(View.INVISIBLE, rows.getVisibility());
		GoogleMap map = ((CustomMapFragment) history.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(2, map.markers.size());
		assertEquals("Mama Rosa's Kosher Pizza", map.markers.get(0).getTitle());
		assertEquals("Sarah Levine", map.markers.get(1).getTitle());

		// A row opens the detail screen for its kind of record. The business row passes its
		// BusinessData, id 101, in the "data" extra.
		rows.getAdapter().getView(1, null, rows).performClick();
		assertEquals("Sarah Levine", text(next(history, PeopleDetailActivity.class), R.id.txtName));
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(101, ((BusinessData) opened.getSerializableExtra("data")).id);
	}

	@Test
	public void sideMenuOpensEveryScreenFromMainAndFromBusinessDetails() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent loaded = new Intent(main, BusinessDetailActivity.class).putExtra("data", record(BusinessData.class, 101))
				.putExtra("dataLoaded", true);
		BusinessDetailActivity details = Robolectric.buildActivity(BusinessDetailActivity.class, loaded).setup().get();
		// Expected screens in menu order: child i + 1 opens screens[i].
		List<Class<? extends Activity>> screens = Arrays.asList(AddListingActivity.class, OptionsActivity.class,
				HistoryActivity.class, HelpActivity.class, AboutActivity.class, ContactUsActivity.class);
		for (Activity from : new Activity[] { main, details }) {
			// The settings action opens the slide menu.
			assertTrue(shadowOf(from).clickMenuItem(R.id.action_settings));
			SlideMenu menu = (SlideMenu) from.findViewById(R.id.slideMenu);
			for (int i = 0; i < screens.size(); i++) {
				assertEquals(View.VISIBLE, menu.getVisibility());
				menu.getChildAt(i + 1).performClick();
				Activity opened = next(from, screens.get(i));
				if (opened instanceof HelpActivity || opened instanceof AboutActivity) {
					assertEquals(opened instanceof HelpActivity ? "Help" : "About", opened.getTitle());
				}
				// Opens the menu again for the next item; each pass first checks that it is
				// visible.
				menu.show();
			}
		}
	}

	/** History dates are whole seconds of the wall clock: waits for the next one. */
	private static void nextSecond() throws InterruptedException {
		// Sleeps to 10 ms past the next whole second. At 12.345 s, for example, it sleeps 1010 −
		// 345 = 665 ms.
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int image(Activity screen, int id) {
		// Robolectric records which resource the button's drawable came from, ic_check_on or
		// ic_check_off.
		return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}

package directory.jewish.jewishdirectory;

import static directory.jewish.jewishdirectory.AppTestSupport.names;
import static directory.jewish.jewishdirectory.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.BackendServer;

import directory.jewish.jewishdirectory.business.BusinessMainActivity;
import directory.jewish.jewishdirectory.data.CallLogData;
import directory.jewish.jewishdirectory.people.NearbyPeopleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** What rests on the phone: location, geocoder, call log and speech recogniser. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
	}

	@Test
	public void nearbyPeopleAndBusinessNeedAFixThenListByDistanceWithCloseFeaturedFirst() {
		AppTestSupport.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Robolectric records a startService call but does not run the service, so the service is
		// created here directly.
		Robolectric.buildService(MyService.class).create();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View residential = main.mResidentialFragment.getView();

		residential.findViewById(R.id.llNearbyPeople).performClick();
		// With the GPS provider off and no fix given yet, the first tap must end in this alert and
		// not in a started list screen.
		assertEquals("Unable to find your location. Please make sure your GPS is ON",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Red Hook: Miriam Goldberg (featured) is 2.9 km away, David Cohen (featured) 3.6 km, past 2 miles
		AppTestSupport.gpsFix(40.682, -74.010);
		residential.findViewById(R.id.llNearbyPeople).performClick();
		// The list screen is started after a delay, so waitFor polls for the start and does not
		// assert right after the click.
		waitFor("people list", () -> shadowOf(main).peekNextStartedActivity() != null);
		NearbyPeopleActivity people = AppTestSupport.next(main, NearbyPeopleActivity.class);
		assertEquals("Nearby People", people.getActionBar().getTitle());
		// Only the featured entry inside 2 miles leads the list. The featured entry past 2 miles
		// falls to third, among the unfeatured ones.
		assertEquals(Arrays.asList("Miriam Goldberg", "Sarah Levine", "David Cohen", "Yosef Friedman", "Rachel Adler",
				"Leah Rosenberg", "Aaron Katz"), names((ListView) people.findViewById(R.id.lvListView)));

		residential.findViewById(R.id.llNearbyBusiness).performClick();
		waitFor("business list", () -> shadowOf(main).peekNextStartedActivity() != null);
		BusinessMainActivity businesses = AppTestSupport.next(main, BusinessMainActivity.class);
		assertEquals("Nearby Business", businesses.getActionBar().getTitle());
		// Only the first four names are compared, so entries further down can change without
		// failing this check.
		assertEquals(Arrays.asList("Beth Shalom Community Synagogue", "Challah Corner Bakery", "Levin & Katz Accounting",
				"Mama Rosa's Kosher Pizza"), names((ListView) businesses.findViewById(R.id.lvListView)).subList(0, 4));
	}

	@Test
	public void gpsButtonShowsCityAndStateAndAPickedPlaceBecomesTheSearchLocation() {
		DeviceGeocoder.FROM_LOCATION.add(DeviceGeocoder.place("Brooklyn", "NY", 40.682, -74.010));
		// The key must equal the suggestion text the screen later hands to getFromLocationName,
		// because DeviceGeocoder matches names exactly.
		DeviceGeocoder.PLACES.put("Lakewood, NJ", DeviceGeocoder.place("Lakewood", "NJ", 40.0821, -74.2097));
		AppTestSupport.gpsFix(40.682, -74.010);
		Robolectric.buildService(MyService.class).create();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View[] tabs = { main.mBusinessFragment.getView(), main.mResidentialFragment.getView(), main.mReversePhoneFragment.getView() };
		// Before the GPS button is pressed, the bars show a placeholder and not a geocoded place.
		assertEquals("Loading...", bar(tabs[2]));

		tabs[0].findViewById(R.id.btnGPS).performClick();
		ShadowLooper.idleMainLooper();
		// One press on the business tab has to update the bars on all three tabs.
		for (View tab : tabs) {
			assertEquals("Brooklyn, NY", bar(tab));
		}

		tabs[1].findViewById(R.id.btnCustomLocation).performClick();
		CustomLocationActivity custom = AppTestSupport.next(main, CustomLocationActivity.class);
		// The main screen is paused while the picker is in front and resumed only after the pick,
		// as the phone would do.
		controller.pause();
		ListView places = (ListView) custom.findViewById(R.id.lvListView);
		((EditText) custom.findViewById(R.id.etInput)).setText("Lak");
		// After 900 ms of idling the list is still empty, so suggestions for "Lak" come only
		// later. waitFor then polls until they appear.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertEquals(0, places.getAdapter().getCount());
		waitFor("places", () -> places.getAdapter().getCount() > 0);
		assertEquals("Lakewood, NJ", places.getAdapter().getItem(0));
		// Picking the row sends "Lakewood, NJ" to the geocoder's name lookup, which answers from
		// PLACES. The picker finishes on success.
		places.performItemClick(null, 0, 0);
		waitFor("place picked", custom::isFinishing);
		controller.resume();
		assertEquals("Lakewood, NJ", bar(tabs[1]));
		assertEquals(40.0821, MyService.getLocation().getLatitude(), 1e-6);

		tabs[2].findViewById(R.id.btnCustomLocation).performClick();
		custom = AppTestSupport.next(main, CustomLocationActivity.class);
		controller.pause();
		((EditText) custom.findViewById(R.id.etInput)).setText("Teaneck");
		// Closing the picker without a pick must leave both the bar and the service's location at
		// the earlier choice.
		custom.findViewById(R.id.ibClose).performClick();
		assertTrue(custom.isFinishing());
		controller.resume();
		assertEquals("Lakewood, NJ", bar(tabs[2]));
		assertEquals(40.0821, MyService.getLocation().getLatitude(), 1e-6);

		// A null entry makes DeviceGeocoder throw IOException for this name. The picker must show
		// the error, stay open and keep the old location.
		DeviceGeocoder.PLACES.put("Monsey, NY", null);
		tabs[0].findViewById(R.id.btnCustomLocation).performClick();
		custom = AppTestSupport.next(main, CustomLocationActivity.class);
		ListView monsey = (ListView) custom.findViewById(R.id.lvListView);
		((EditText) custom.findViewById(R.id.etInput)).setText("Mons");
		waitFor("places", () -> monsey.getAdapter().getCount() > 0);
		monsey.performItemClick(null, 0, 0);
		waitFor("answer", () -> "Unable to find Monsey, NY".equals(AppTestSupport.dialogMessage()));
		assertFalse(custom.isFinishing());
		assertEquals("Lakewood, NJ", bar(tabs[0]));

		// The history screen has its own location bar. Its GPS button switches the shared location
		// back to the reverse-geocoded point.
		View history = Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(android.R.id.content);
		assertEquals("Lakewood, NJ", bar(history));
		history.findViewById(R.id.btnGPS).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Brooklyn, NY", bar(history));
		assertEquals(40.682, MyService.getLocation().getLatitude(), 1e-6);
	}

	@Test
	public void aStoppedLocationServiceNoLongerAsksForAFix() {
		AppTestSupport.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppTestSupport.gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The service is destroyed while both providers are off. When GPS comes back on and 10 s
		// pass, no listener may be registered.
		Robolectric.buildService(MyService.class).create().destroy();
		AppTestSupport.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(0, AppTestSupport.gps().getLocationUpdateListeners().size());
	}

	@Test
	public void closingTheMainScreenWhileItsSearchesRunCrashesNothingAndFreesTheGps() throws IOException {
		AppTestSupport.gpsFix(40.682, -74.010);
		Robolectric.buildService(MyService.class).create();
		// first with answers, then with a backend that drops each call after a while (the searches fail)
		for (boolean backendUp : new boolean[] { true, false }) {
			ServerSocket dropping = null;
			if (!backendUp) {
				BackendServer.stop();
				dropping = droppingBackend();
			}
			try {
				ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
				MainActivity main = controller.get();
				View[] tabs = { main.mBusinessFragment.getView(), main.mResidentialFragment.getView(), main.mReversePhoneFragment.getView() };
				String[] typed = { "pizza", "cohen", "555" };
				for (int i = 0; i < tabs.length; i++) {
					((EditText) tabs[i].findViewById(R.id.etSearch)).setText(typed[i]);
					tabs[i].findViewById(R.id.btnSearch).performClick();
				}
				tabs[1].findViewById(R.id.llNearbyPeople).performClick();
				// The screen is torn down right after the searches and the nearby-people request
				// start, so their answers arrive after destroy.
				controller.pause().stop().destroy();
				// The app's threads are allowed to finish first, then the main looper runs
				// whatever they posted, so any late crash is recorded.
				AppTestSupport.waitForAppThreads();
				ShadowLooper.idleMainLooper();
			} finally {
				if (dropping != null) {
					dropping.close();
				}
				// The backend is restarted in both rounds, and also when a step throws, so the
				// next round and later tests find it running.
				BackendServer.start();
			}
			assertEquals(Arrays.asList(), AppTestSupport.CRASHES);
			// After each round, no location listener may be left by the destroyed screen.
			assertEquals(0, AppTestSupport.gps().getLocationUpdateListeners().size());
		}
	}

	@Test
	public void reversePhoneListsEachUnnamedCallLogNumberOnceAndTappingOneSearchesIt() {
		AppTestSupport.CALLS.add(new String[] { "(718) 555-0187", null });
		AppTestSupport.CALLS.add(new String[] { "(212) 555-0142", "David Cohen" });
		AppTestSupport.CALLS.add(new String[] { "+1 212-555-0163", null });
		AppTestSupport.CALLS.add(new String[] { "(718) 555-0187", null });
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView calls = (ListView) main.mReversePhoneFragment.getView().findViewById(R.id.lvListView);
		// Of four rows, the named one is left out and the repeated number is shown once, so two
		// remain, in the order they were added.
		assertEquals(2, calls.getAdapter().getCount());
		assertEquals("(718) 555-0187", ((CallLogData) calls.getAdapter().getItem(0)).mPhoneNumber);
		assertEquals("+1 212-555-0163", ((CallLogData) calls.getAdapter().getItem(1)).mPhoneNumber);

		calls.performItemClick(null, 1, 1);
		waitFor("phone search", () -> shadowOf(main).peekNextStartedActivity() != null);
		NearbyPeopleActivity found = AppTestSupport.next(main, NearbyPeopleActivity.class);
		assertEquals("1 result found", found.getActionBar().getTitle());
		assertEquals(Arrays.asList("Miriam Goldberg"), names((ListView) found.findViewById(R.id.lvListView)));
	}

	@Test
	public void micButtonsFillTheSearchBoxWithTheFirstRecognisedTextOrSayThereIsNoRecogniser() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View[] tabs = { main.mBusinessFragment.getView(), main.mResidentialFragment.getView(), main.mReversePhoneFragment.getView() };
		String[] spoken = { "pizza", "sarah levine", "718 555 0187" };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].findViewById(R.id.ivMic).performClick();
			// The mic button must start the speech intent for a result, which the test answers by
			// hand.
			Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
			controller.pause();
			Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
					new ArrayList<String>(Arrays.asList(spoken[i], "other")));
			// Two results are returned. Only the first one may reach the search box.
			shadowOf(main).receiveResult(asked, Activity.RESULT_OK, heard);
			controller.resume();
			ShadowLooper.idleMainLooper();
			assertEquals(spoken[i], ((EditText) tabs[i].findViewById(R.id.etSearch)).getText().toString());
		}

		// From here, Robolectric resolves intents against installed activities. No recogniser
		// exists, so each mic tap must end in the toast.
		shadowOf(main.getApplication()).checkActivities(true);
		for (View tab : tabs) {
			tab.findViewById(R.id.ivMic).performClick();
			assertEquals("Opps! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
			// The toast record is cleared so that each tab's message is checked on its own.
			ShadowToast.reset();
		}
	}

	/** A backend that takes each call and hangs up on it 300 ms later, without an answer. */
	private static ServerSocket droppingBackend() throws IOException {
		// The socket binds port 80 on the backend's host, so the app's calls reach it while
		// BackendServer is stopped. It holds a queue of up to 50 pending connections.
		ServerSocket server = new ServerSocket(80, 50, InetAddress.getByName("www.app-backend.example"));
		Thread accepting = new Thread(() -> {
			try {
				while (true) {
					Socket call = server.accept();
					// Each call is closed on its own thread after 300 ms, so the accept loop keeps
					// taking new calls in the meantime.
					new Thread(() -> {
						try {
							Thread.sleep(300);
							call.close();
						} catch (Exception e) {
							// A failed sleep or close is thrown as an AssertionError on that
							// thread and does not reach the test thread.
							throw new AssertionError(e);
						}
					}).start();
				}
			} catch (IOException closed) {
				// the test is over
			}
		});
		// As a daemon thread, the accept loop cannot keep the JVM alive. It ends when close()
		// makes accept() throw.
		accepting.setDaemon(true);
		accepting.start();
		return server;
	}

	private static String bar(View screen) {
		// Reads the location bar text under the given root, whether that root is a tab or a whole
		// screen.
		return ((TextView) screen.findViewById(R.id.txtLocation)).getText().toString();
	}
}

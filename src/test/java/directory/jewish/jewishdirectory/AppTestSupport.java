package directory.jewish.jewishdirectory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.data.SharedData;
import directory.jewish.jewishdirectory.database.Database;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the running backend stand-in, the phone's call log, and waiting for the
 * app's worker threads while the main looper runs.
 */
public final class AppTestSupport {

	/** Rows of the phone's call log: number and cached contact name (null when unnamed). */
	public static final List<String[]> CALLS = new ArrayList<String[]>();

	/** What the app's threads threw and nobody caught since setUpPhone: each one a crash on a phone. */
	public static final List<Throwable> CRASHES = new CopyOnWriteArrayList<Throwable>();

	private AppTestSupport() {
	}

	/**
	 * Starts the backend, clears what the app keeps in static fields (as a new process would) and
	 * gives the phone its (empty) call log, as the app needs at start.
	 */
	public static void setUpPhone() {
		BackendServer.start();
		// Robolectric runs the tests in one JVM, so static fields keep their values from the last
		// test unless reset here.
		Database.CloseDatabase();
		MyService.mMyServiceInterfaceList.clear();
		MyService.mMyLocationManager = null;
		MyService.mLocation = null;
		MyService.msLocationString = "Loading...";
		SharedData.msAdResultData = null;
		SharedData.msLastGetAd = 0;
		MyApplication.msCategoryList = new ArrayList<CategoryData>();
		CALLS.clear();
		CRASHES.clear();
		// Uncaught exceptions in worker threads land in CRASHES, so a test can assert there were
		// none.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
			crash.printStackTrace();
			CRASHES.add(crash);
		});
		// Queries to CallLog.AUTHORITY go to CallLogProvider, which reads CALLS.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	}

	/** Turns the phone's GPS on with a fix at the given point, 5 m accurate. */
	static void gpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps().simulateLocation(fix);
	}

	/** The phone's location service (its GPS provider is on until a test turns it off). */
	static ShadowLocationManager gps() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
	}

	/** The backend's record of the business or person with the given id, as the app receives it. */
	static <T> T record(Class<T> type, int id) {
		try {
			// Expectations read the same data file the backend serves, so they follow its
			// contents.
			JsonObject data = JsonParser.parseString(Files.readString(Paths.get(BackendServer.DATA_FILE))).getAsJsonObject();
			// Any type other than BusinessData is looked up among the people.
			for (JsonElement row : data.getAsJsonArray(type == BusinessData.class ? "businesses" : "people")) {
				if (row.getAsJsonObject().get("id").getAsInt() == id) {
					return new Gson().fromJson(row, type);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Reached only when no row has the id.
		throw new AssertionError("no record " + id);
	}

	/** The names the list's rows show, top to bottom. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText().toString());
		}
		return names;
	}

	/** Lets the app's time run until the condition holds, while its threads talk to the backend. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The 15 s limit is real time. Each round moves the looper clock 20 ms and sleeps 20 ms,
		// so worker threads get real time to reach the backend.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the app's time run until none of its own threads is left running. */
	public static void waitForAppThreads() {
		waitFor("the app's threads", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().startsWith("directory.jewish.jewishdirectory.")));
	}

	/** Opens the main screen and waits for the business tab's categories. */
	public static MainActivity startMain() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("categories", () -> main.mBusinessFragment.mFilteredList.size() > 0);
		return main;
	}

	/** The message of the latest dialog, as the user reads it. */
	public static String dialogMessage() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Builds and shows the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent or one for another screen fails before anything is built.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The phone's call log, read from CALLS. */
	public static class CallLogProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
					CallLog.Calls.DURATION, CallLog.Calls.TYPE });
			int id = 0;
			for (String[] call : CALLS) {
				// Ids count from 1, and every row is a 30 s incoming call.
				cursor.addRow(new Object[] { ++id, call[0], call[1], "30", String.valueOf(CallLog.Calls.INCOMING_TYPE) });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}

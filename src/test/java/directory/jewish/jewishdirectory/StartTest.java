/*
 * Drives the app from launch to exit. After its delay, the splash screen starts the main screen
 * and finishes. The main screen starts MyService and shows three tabs. Quitting sends an EXIT
 * intent that makes a newly created main screen finish at once.
 */
package directory.jewish.jewishdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
	}

	@Test
	public void splashOpensMainWithItsTabsAfterThreeSecondsAndExitClosesIt() {
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		// Idling 2900 ms and then another 100 ms pins the hand-off to the three-second mark:
		// nothing is started before it, and the splash is finishing right at it.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());

		MainActivity main = AppTestSupport.next(splash, MainActivity.class);
		assertEquals(MyService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Business", bar.getTabAt(0).getText());
		assertEquals("Residential", bar.getTabAt(1).getText());
		assertEquals("Reverse Phone", bar.getTabAt(2).getText());
		assertFalse(main.isFinishing());

		main.quit();
		Intent exit = shadowOf(main).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("EXIT", false));
		// A main screen created from the EXIT intent is what closes the app, so it must already be
		// finishing when create returns.
		MainActivity closing = Robolectric.buildActivity(MainActivity.class, exit).create().get();
		assertTrue(closing.isFinishing());
	}
}

/*
 * Runs the app the way a user starts it, with native graphics on a 360x740 dp screen. The run
 * prints the main screen's title, tabs, location bar and category names, then renders the decor
 * view into a PNG. Loading is asynchronous, so the test polls for the grid and the banner before
 * reading anything.
 */
package directory.jewish.jewishdirectory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start (not in the default test set): starts the backend stand-in, launches
 * Splashscreen, lets its 3 s pass, lands on MainActivity, prints what it shows and saves a
 * screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Launcher {

	@Test
	public void start() throws Exception {
		AppTestSupport.setUpPhone();
		// The phone starts the app's service when MainActivity asks for it.
		Robolectric.buildService(MyService.class).create();
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		// Idling the looper for the splash's 3 s delay lets it start MainActivity, which next then
		// builds.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		final MainActivity main = AppTestSupport.next(splash, MainActivity.class);
		final GridView grid = (GridView) main.findViewById(R.id.gvGridView);
		AppTestSupport.waitFor("categories", () -> grid.getAdapter().getCount() > 0);
		AppTestSupport.waitFor("banner", () -> main.findViewById(R.id.ivAd).getVisibility() == View.VISIBLE);
		// One more idle second lets work posted after the banner appears run before the screen is
		// read and drawn.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		System.out.println("Screen: " + main.getClass().getSimpleName() + " \"" + main.getTitle() + "\"");
		for (int i = 0; i < main.getActionBar().getTabCount(); i++) {
			System.out.println("Tab " + (i + 1) + ": " + main.getActionBar().getTabAt(i).getText());
		}
		System.out.println("Location bar: " + ((TextView) main.findViewById(R.id.txtLocation)).getText());
		StringBuilder categories = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			categories.append(i > 0 ? ", " : "").append(((directory.jewish.jewishdirectory.data.CategoryData) grid.getAdapter().getItem(i)).name);
		}
		System.out.println("Categories: " + categories);

		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows from the qualifiers in
		// @Config.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must exist or the
		// stream fails to open.
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

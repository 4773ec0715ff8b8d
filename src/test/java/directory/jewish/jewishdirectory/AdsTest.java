/*
 * Runs MainActivity under Robolectric with the backend up and checks its ad views. Banner and
 * rectangle each swap their GIF every 15 seconds of main-looper time. Rotation starts again after
 * the user comes back from another screen, and it keeps to the last ad when the shared list
 * shrinks or empties. The category grid loads its pictures. setUp resets static state, creates
 * MyService, starts the screen and waits for categories. Ads are told apart by their GifDecoder
 * instance, compared by identity.
 */
package directory.jewish.jewishdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.coboltforge.slidemenu.SlideMenu;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.hipmob.gifanimationdrawable.GifDecoder;

import directory.jewish.jewishdirectory.data.AdData;
import directory.jewish.jewishdirectory.data.SharedData;
import directory.jewish.jewishdirectory.utils.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Banner and rectangle ads rotating on the main screen, and the category pictures. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
		Robolectric.buildService(MyService.class).create();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		AppTestSupport.waitFor("categories", () -> main.mBusinessFragment.mFilteredList.size() > 0);
	}

	/**
	 * Each AdData has its own decoder, so the decoder behind the view's current GIF shows which ad
	 * is on screen.
	 */
	private static GifDecoder shown(View ad) {
		return ((GifAnimationDrawable) ((BannerView) ad).logo).mGifDecoder;
	}

	/**
	 * Decoders of the given ads in list order, used to check that what a view shows comes from
	 * that list.
	 */
	private static List<GifDecoder> decoders(List<AdData> ads) {
		List<GifDecoder> decoders = new ArrayList<GifDecoder>();
		for (AdData ad : ads) {
			decoders.add(ad.mGifImage.mGifDecoder);
		}
		return decoders;
	}

	@Test
	public void bannerAndRectangleAdsRotateEveryFifteenSeconds() {
		View banner = main.findViewById(R.id.ivAd);
		View rectangle = main.findViewById(R.id.ivAdBig);
		AppTestSupport.waitFor("ads", () -> banner.getVisibility() == View.VISIBLE && rectangle.getVisibility() == View.VISIBLE);
		// Exactly two banners: two 15-second ticks go from the first ad to the other and back (0 →
		// 1 → 0). The assertSame after the second tick relies on this.
		assertEquals(2, SharedData.getAdBanner().size());
		List<GifDecoder> banners = decoders(SharedData.getAdBanner());
		List<GifDecoder> rectangles = decoders(SharedData.getAdRectangle());
		GifDecoder firstBanner = shown(banner);
		GifDecoder firstRectangle = shown(rectangle);
		assertEquals(true, banners.contains(firstBanner));
		assertEquals(true, rectangles.contains(firstRectangle));

		// Moves the main looper's clock 15 s ahead, running any rotation task due by then.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertNotSame(firstBanner, shown(banner));
		assertEquals(true, banners.contains(shown(banner)));
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertSame(firstBanner, shown(banner));
		assertEquals(true, rectangles.contains(shown(rectangle)));
	}

	@Test
	public void rectangleAdRotatesAgainAfterAnotherScreen() {
		View rectangle = main.findViewById(R.id.ivAdBig);
		AppTestSupport.waitFor("rectangle", () -> rectangle.getVisibility() == View.VISIBLE);
		GifDecoder before = shown(rectangle);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertNotSame(before, shown(rectangle));

		// Opens the side menu and taps child 4, which is Help in the menu order used by
		// AppScreensTest.
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
		((SlideMenu) main.findViewById(R.id.slideMenu)).getChildAt(4).performClick();
		AppTestSupport.next(main, HelpActivity.class).finish();
		// Takes the main screen back through stop, restart and resume, as returning from Help
		// does. Rotation must be running again after resume.
		controller.pause().stop().restart().resume();
		// One second lets the resumed screen settle before the reference ad is taken.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		GifDecoder back = shown(rectangle);
		// With two rectangles the ad alternates: it differs after one tick and is the same one
		// after two.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertNotSame(back, shown(rectangle));
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertSame(back, shown(rectangle));
	}

	@Test
	public void rectangleRotationKeepsToTheAdsThereAreWhenTheirListShrinks() {
		View rectangle = main.findViewById(R.id.ivAdBig);
		AppTestSupport.waitFor("rectangle", () -> rectangle.getVisibility() == View.VISIBLE);
		AdData kept = SharedData.getAdRectangle().get(0);
		// Leaves only the first ad in the shared list; the next tick must show it.
		SharedData.msAdResultData.rectangle = new ArrayList<AdData>(List.of(kept));
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertSame(kept.mGifImage.mGifDecoder, shown(rectangle));
		// With the list empty, the view keeps showing the last ad across two more ticks.
		SharedData.msAdResultData.rectangle = new ArrayList<AdData>();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertSame(kept.mGifImage.mGifDecoder, shown(rectangle));
	}

	@Test
	public void categoryPicturesLoadFromTheBackend() {
		GridView grid = (GridView) main.mBusinessFragment.getView().findViewById(R.id.gvGridView);
		ImageView picture = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivImage);
		// The image view holds a PicassoDrawable once Picasso has delivered the picture from the
		// backend.
		AppTestSupport.waitFor("picture", () -> picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
	}
}

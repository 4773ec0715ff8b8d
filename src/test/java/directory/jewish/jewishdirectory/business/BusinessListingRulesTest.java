/*
 * Checks how BusinessListingFragment orders a business list in each sort mode and which pin number
 * each row gets, measured from a fixed MyService.mLocation.
 */
package directory.jewish.jewishdirectory.business;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import directory.jewish.jewishdirectory.MyService;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.HistoryData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How the business lists order entries and number their pins. */
@RunWith(RobolectricTestRunner.class)
public class BusinessListingRulesTest {

	@After
	public void tearDown() {
		// MyService.mLocation is static, so it is cleared after each test to keep this fixed place
		// out of other tests.
		MyService.mLocation = null;
	}

	private static BusinessData business(String name, int featured, double latitude, double longitude) {
		BusinessData data = new BusinessData();
		data.name = name;
		data.featured = featured;
		data.latitude = latitude;
		data.longitude = longitude;
		return data;
	}

	/**
	 * Renders each row as its name followed by mOrderNumber, such as "Anchor Deli-1", so one
	 * string shows both the order and the pins.
	 */
	private static String order(ArrayList<BusinessData> input, int mode) {
		List<String> res = new ArrayList<String>();
		for (HistoryData row : new BusinessListingFragment(input, mode).mDataList) {
			res.add(((BusinessData) row.getObject()).name + row.mOrderNumber);
		}
		return res.toString();
	}

	@Test
	public void featuredComeFirstThenEachModesOrderWithPinsNumberedOnlyForLocatedEntries() {
		Location here = new Location("");
		here.setLatitude(40.7128);
		here.setLongitude(-74.0060);
		MyService.mLocation = here;
		ArrayList<BusinessData> input = new ArrayList<BusinessData>();
		input.add(business("Zion Books", 0, 40.80, -73.95));
		input.add(business("Kosher Corner", 1, 40.75, -73.99));
		// Coordinates of 0,0 count as no location here: Anchor Deli gets pin -1 and sorts last by
		// distance.
		input.add(business("Anchor Deli", 0, 0, 0));
		input.add(business("Bagel Barn", 0, 40.7130, -74.0062));
		input.add(business("Deli King", 2, 40.7129, -74.0061));

		// Pins follow input order over located entries only: Zion 1, Kosher 2, Anchor skipped,
		// Bagel 3, Deli 4. They are the same in every mode. Featured rows lead, ordered by the
		// mode itself except in Recommended, which keeps input order.
		assertEquals("[Deli King4, Kosher Corner2, Bagel Barn3, Zion Books1, Anchor Deli-1]", order(input, BusinessListingFragment.BUSINESS_DISTANCE));
		assertEquals("[Deli King4, Kosher Corner2, Anchor Deli-1, Bagel Barn3, Zion Books1]", order(input, BusinessListingFragment.BUSINESS_NAME));
		assertEquals("[Kosher Corner2, Deli King4, Zion Books1, Anchor Deli-1, Bagel Barn3]", order(input, BusinessListingFragment.BUSINESS_RECOMMENDED));
		// The caller's list must keep its original order.
		assertEquals("Zion Books", input.get(0).name);
	}
}

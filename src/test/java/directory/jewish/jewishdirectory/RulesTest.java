/*
 * Robolectric tests of the helpers under location, phone and history searches: Utils' distance
 * text, coordinate check and phone query, and the history table in Database. The Utils checks are
 * pure input and output. The history test writes three visits and reads the list back.
 */
package directory.jewish.jewishdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.database.Database;
import directory.jewish.jewishdirectory.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules that location, phone and history searches rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void distanceTextIsMilesWithOneDecimal() {
		// The argument acts as metres: 804.672 is half of 1609.344, so it reads 0.5 mi, and 71800
		// / 1609.344 ≈ 44.61 rounds to 44.6.
		assertEquals("2.0 mi", Utils.getDistanceString(3218));
		assertEquals("0.5 mi", Utils.getDistanceString(804.672f));
		assertEquals("0.0 mi", Utils.getDistanceString(0));
		assertEquals("44.6 mi", Utils.getDistanceString(71800));
	}

	@Test
	public void aValidLocationIsInsideTheRangesAndNotZeroZero() {
		assertTrue(Utils.isValidLocation(40.7145, -74.0081));
		assertTrue(Utils.isValidLocation(0, -74.0081));
		// The range ends are included. Only exactly (0, 0) is refused inside the ranges, and a
		// single zero coordinate is allowed.
		assertTrue(Utils.isValidLocation(-90, 180));
		assertFalse(Utils.isValidLocation(0, 0));
		assertFalse(Utils.isValidLocation(90.5, -74));
		assertFalse(Utils.isValidLocation(40.7, -180.5));
	}

	@Test
	public void phoneQueryIsTheDigitsWithoutAUsCountryCode() {
		// A leading +1 is dropped. +44 is kept as digits, and text with no digits gives "".
		assertEquals("2125550142", Utils.getPhoneQuery(null, "+1 (212) 555-0142"));
		assertEquals("2125550142", Utils.getPhoneQuery(null, "(212) 555-0142"));
		assertEquals("5550142", Utils.getPhoneQuery(null, "555-0142"));
		assertEquals("442079460958", Utils.getPhoneQuery(null, "+44 20 7946 0958"));
		assertEquals("", Utils.getPhoneQuery(null, "unknown"));
	}

	@Test
	public void historyKeepsOneRowPerItemNewestFirstAndAVisitUpdatesIt() {
		// The database is closed before GetDatabase, so the instance used here is obtained after
		// any earlier one was closed.
		Database.CloseDatabase();
		Database db = Database.GetDatabase(RuntimeEnvironment.getApplication());
		BusinessData shop = new BusinessData();
		shop.id = 7;
		shop.name = "Old name";
		ResidentialData person = new ResidentialData();
		person.id = 7;
		db.insertNewData(visit(HistoryData.convert(shop), 100));
		// The business and the person share id 7 but differ in type, so they stay two rows.
		db.insertNewData(visit(HistoryData.convert(person), 200));
		shop.name = "New name";
		db.insertNewData(visit(HistoryData.convert(shop), 300));

		List<HistoryData> history = db.getHistoryList();
		// The second business visit replaced the first: one business row with the new name and
		// date 300, listed above the person at 200.
		assertEquals(2, history.size());
		assertEquals(HistoryData.TYPE_BUSINESS, history.get(0).mType);
		assertEquals("New name", ((BusinessData) history.get(0).getObject()).name);
		assertEquals(300, history.get(0).mDate);
		assertEquals(HistoryData.TYPE_RESIDENTIAL, history.get(1).mType);
	}

	/**
	 * Sets the visit time in place and returns the same object, so it can be passed straight to
	 * insertNewData.
	 */
	private static HistoryData visit(HistoryData data, int date) {
		data.mDate = date;
		return data;
	}
}

/*
 * Stores the app's recent history and search suggestions in a local SQLite database, using one
 * shared instance that callers reach through GetDatabase and release with CloseDatabase. A history
 * entry is kept unique per type and item id: saving it again overwrites that row, so its newest
 * date puts it first in the date-descending history list. Suggestions are stored once per exact
 * text and read back by substring match. Each match comes back with the typed text coloured where
 * it occurs.
 */
package directory.jewish.jewishdirectory.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.HistoryData;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

	private final String TAG = Database.class.getSimpleName();
	/**
	 * Shared instance handed out by GetDatabase; null until the first call and again after
	 * CloseDatabase.
	 */
	private static Database msDatabase;
	/**
	 * Opened once in the constructor and used by every query and write below.
	 */
	private SQLiteDatabase mSQLiteDatabase;

	// History Table
	private final String HISTORY_TABLE = "History";
	private final String HISTORY_COLUMN_ID = "id";
	private final String HISTORY_COLUMN_DATE = "date";
	private final String HISTORY_COLUMN_DATA = "data";
	private final String HISTORY_COLUMN_TYPE = "type";
	private final String HISTORY_COLUMN_ITEM_ID = "item_id";
	/**
	 * The integer primary key id is assigned by SQLite on insert; the date column is what
	 * getHistoryList sorts on.
	 */
	private final String HISTORY_TABLE_CREATE = "create table "
			+ HISTORY_TABLE
			+ "(id"
			+ " integer primary key, data "
			+ " BLOB,type "
			+ " int,item_id "
			+ " int,date int);";

	// Suggestion Table
	private final String SUGGESTION_TABLE = "Suggestion";
	private final String SUGGESTION_COLUMN_ID = "id";
	private final String SUGGESTION_COLUMN_TEXT = "text";
	private final String SUGGESTION_TABLE_CREATE = "create table "
			+ SUGGESTION_TABLE
			+ "(id"
			+ " integer primary key, text "
			+ " varchar(20));";

	public Database(Context context) {
		// The database name and version come from string resources, and the version text must
		// parse as an int or construction throws.
		super(context, context.getResources().getString(R.string.database_name), null, Integer.parseInt(context.getResources().getString(R.string.database_version)));
		// Opening here creates the tables through onCreate the first time the file does not exist.
		mSQLiteDatabase = getWritableDatabase();
	}

	/**
	 * The first call builds the instance with the given context; later calls return that same
	 * instance and ignore their context argument.
	 */
	public static Database GetDatabase(Context context) {
		if (msDatabase != null) {
			return msDatabase;
		} else {
			msDatabase = new Database(context);
		}

		return msDatabase;
	}

	public static void CloseDatabase() {
		if (msDatabase != null) {
			// Clearing the field after closing makes the next GetDatabase open a fresh instance.
			msDatabase.close();
			msDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each table is created in its own try, so a failure on one does not stop the other from
		// being created.
		try {
			db.execSQL(HISTORY_TABLE_CREATE);
		} catch (Exception exception) {

		}

		try {
			db.execSQL(SUGGESTION_TABLE_CREATE);
		} catch (Exception exception) {

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Recent History

	public int insertNewData(HistoryData historyData) {

		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(HISTORY_COLUMN_ITEM_ID, historyData.mItemId);
			initialValues.put(HISTORY_COLUMN_DATA, historyData.mData);
			initialValues.put(HISTORY_COLUMN_DATE, historyData.mDate);
			initialValues.put(HISTORY_COLUMN_TYPE, historyData.mType);

			// Looks up an existing row with the same type and item id to decide between insert and
			// update.
			HistoryData data = isHistoryDataExist(historyData.mType, historyData.mItemId);

			if (data == null) {
				mSQLiteDatabase.insert(HISTORY_TABLE, null, initialValues);
			} else {
				// Updating by the existing row's id keeps one row per type and item pair and
				// refreshes its date and data. Errors are only logged, and -1 is returned on every
				// path.
				mSQLiteDatabase.update(HISTORY_TABLE, initialValues, HISTORY_COLUMN_ID + "=" + data.mId, null);
			}
		} catch (Exception e) {
			Log.d(TAG, "InsertNewContent Failed : " + e.getMessage());
		}

		return -1;
	}

	public void deleteAllRecentLibraries() {
		mSQLiteDatabase.delete(HISTORY_TABLE, null, null);
	}

	public HistoryData isHistoryDataExist(int type, int itemId) {
		HistoryData contentData = null;

		// The where clause is built from the two ints directly. The first matching row is
		// returned, or null when none match.
		Cursor cursor = mSQLiteDatabase.query(HISTORY_TABLE, null, HISTORY_COLUMN_TYPE + "=" + type + " AND " + HISTORY_COLUMN_ITEM_ID + "=" + itemId, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contentData = getHistoryDataFromCursor(cursor);
			}
			cursor.close();
		}

		return contentData;
	}

	/**
	 * Reads columns by name, so column order in the table does not matter. The cursor must already
	 * be on a row, and the caller keeps ownership and closes it.
	 */
	public HistoryData getHistoryDataFromCursor(Cursor cursor) {
		HistoryData data = new HistoryData();
		data.mId = cursor.getInt(cursor.getColumnIndex(HISTORY_COLUMN_ID));
		data.mData = cursor.getString(cursor.getColumnIndex(HISTORY_COLUMN_DATA));
		data.mDate = cursor.getInt(cursor.getColumnIndex(HISTORY_COLUMN_DATE));
		data.mItemId = cursor.getInt(cursor.getColumnIndex(HISTORY_COLUMN_ITEM_ID));
		data.mType = cursor.getInt(cursor.getColumnIndex(HISTORY_COLUMN_TYPE));
		return data;
	}

	public ArrayList<HistoryData> getHistoryList() {
		ArrayList<HistoryData> libraries = new ArrayList<HistoryData>();
		try {
			// Sorted by date descending, so the most recently saved entry comes first. An empty
			// table or a failure gives an empty list.
			Cursor cursor = mSQLiteDatabase.query(HISTORY_TABLE, null, null, null, null, null, HISTORY_COLUMN_DATE + " DESC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						libraries.add(getHistoryDataFromCursor(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Log.d(TAG, "fetcLibraries failed : " + ex.getMessage());
		}

		return libraries;
	}

	// Recent Suggestion

	public int insertNewSuggestion(String suggestion) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(SUGGESTION_COLUMN_TEXT, suggestion);
			// Duplicate text is skipped rather than inserted twice. The method returns -1 either
			// way.
			if (!isSuggestionExist(suggestion)) {
				mSQLiteDatabase.insert(SUGGESTION_TABLE, null, initialValues);
			} else {
				Log.e(TAG, "insertNewSuggestion already exist");
			}
		} catch (Exception e) {
			Log.d(TAG, "insertNewSuggestion Failed : " + e.getMessage());
		}
		return -1;
	}

	public boolean isSuggestionExist(String suggestion) {
		boolean result = false;

		// An exact match with a bound argument, unlike the LIKE search in getSuggestions.
		Cursor cursor = mSQLiteDatabase.query(SUGGESTION_TABLE, null, SUGGESTION_COLUMN_TEXT + "= ?", new String[] { String.valueOf(suggestion) }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}

			cursor.close();
		}

		return result;
	}

	public Spannable[] getSuggestions(String text) {
		ArrayList<String> suggestionList = new ArrayList<String>();
		try {
			// Wrapping the text in % matches it anywhere in the stored suggestion. Any % or _ the
			// user types also acts as a LIKE wildcard.
			Cursor cursor = mSQLiteDatabase.query(SUGGESTION_TABLE, null, SUGGESTION_COLUMN_TEXT + " like ?", new String[] { "%" + text + "%" }, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						suggestionList.add(cursor.getString(cursor.getColumnIndex(SUGGESTION_COLUMN_TEXT)));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Log.d(TAG, "getSuggestions failed : " + ex.getMessage());
		}

		Log.e(TAG, "**getSuggestions text=" + text + ", size=" + suggestionList.size() + ", " + suggestionList.toString());
		// If the query failed, the list stays empty and a zero-length array is returned.
		Spannable[] lists = new Spannable[suggestionList.size()];
		for (int i = 0; i < suggestionList.size(); i++) {

			Spannable span = new SpannableString(suggestionList.get(i));
			int startIndex = suggestionList.get(i).indexOf(text);
			// LIKE matches case-insensitively, so the exact text may not be found
			if (startIndex >= 0) {
				// For text "Deli" and suggestion "Kosher Deli", indexOf gives 7, so characters 7
				// to 11 are coloured.
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#15c3e6")), startIndex, startIndex + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			lists[i] = span;
		}
		return lists;
	}
}

/*
 * Reads and writes two booleans in the default SharedPreferences. Each setter uses apply(), which
 * updates the in-memory value at once and writes to disk in the background, so a get right after a
 * set already sees the new value.
 */
package directory.jewish.jewishdirectory.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The two options of the Options screen; both are on until turned off.
 */
public class MySharedPref {

	private static final String SEARCH_SUGGESTIONS = "search_suggestions";
	private static final String REMEMBER_HISTORY = "remember_history";

	private SharedPreferences mPref;

	public MySharedPref(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isSearchSuggestions() {
		return mPref.getBoolean(SEARCH_SUGGESTIONS, true);
	}

	public void setSearchSuggestions(boolean value) {
		mPref.edit().putBoolean(SEARCH_SUGGESTIONS, value).apply();
	}

	public boolean isRememberHistory() {
		return mPref.getBoolean(REMEMBER_HISTORY, true);
	}

	public void setRememberHistory(boolean value) {
		mPref.edit().putBoolean(REMEMBER_HISTORY, value).apply();
	}
}

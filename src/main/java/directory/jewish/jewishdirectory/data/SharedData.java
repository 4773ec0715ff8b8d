/*
 * Keeps app-wide state in static fields and wraps string reads and writes on the default
 * SharedPreferences. The ad getters return null, not an empty list, while no ad result is stored,
 * so callers must check for null.
 */
package directory.jewish.jewishdirectory.data;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Data shared by every screen: the last ads fetched and small stored values.
 */
public class SharedData {

	public static AdResultData msAdResultData;
	public static long msLastGetAd;

	public static ArrayList<AdData> getAdBanner() {
		return msAdResultData != null ? msAdResultData.banner : null;
	}

	public static ArrayList<AdData> getAdRectangle() {
		return msAdResultData != null ? msAdResultData.rectangle : null;
	}

	public static String getPreference(String key, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static void setPreference(String key, String value, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
}

package directory.jewish.jewishdirectory.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * A location is valid inside the latitude and longitude ranges, except 0,0, which the backend
	 * sends for an entry without coordinates.
	 */
	public static boolean isValidLocation(double latitude, double longitude) {
		if (latitude == 0 && longitude == 0) {
			return false;
		}
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}

	/**
	 * Metres as miles with one decimal, e.g. 3218 gives "2.0 mi".
	 */
	public static String getDistanceString(float meter) {
		// 1609.344 m is one mile. Locale.US keeps the decimal point a dot in every device
		// language.
		return String.format(Locale.US, "%.1f mi", meter / 1609.344f);
	}

	/**
	 * The digits of a typed or logged number, without a leading 1 country code, e.g.
	 * "+1 (212) 555-0142" gives "2125550142".
	 */
	public static String getPhoneQuery(Context context, String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		// Only an 11-digit number with a leading 1 loses it, so a 10-digit number starting with 1
		// stays whole.
		if (digits.length() == 11 && digits.startsWith("1")) {
			digits = digits.substring(1);
		}
		return digits;
	}

	/**
	 * Looks a place name up with the device geocoder; throws when it finds nothing.
	 */
	public static Address geAddressFromAddressString(Context context, String addressString) throws Exception {
		// At most one match is asked for. A null list and an empty list both end in the exception.
		List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(addressString, 1);
		if (addresses == null || addresses.isEmpty()) {
			throw new Exception("Unable to find " + addressString);
		}
		return addresses.get(0);
	}

	/**
	 * The file of the newest image in the gallery, or null when there is none.
	 */
	public static String getLastImage(Context context) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		String file = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				file = cursor.getString(0);
			}
			cursor.close();
		}
		return file;
	}

	/**
	 * Decodes the photo scaled down to fit the target size, then turns it by rotate degrees.
	 */
	public static Bitmap resizePhoto(String file, int targetWidth, int targetHeight, int rotate) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size, not the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		int sample = 1;
		// sample stays a power of two. It doubles only while halving again still leaves both sides
		// at or above the target. E.g. a 4000x3000 photo for 800x600 gives 4 (1000x750), because 8
		// would give 500x375.
		while (options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
			sample *= 2;
		}
		// Fresh options turn bounds-only decoding off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file, options);
		// A failed decode returns null as it is, and an unrotated photo skips the extra copy.
		if (bitmap == null || rotate == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static int convertDiptoPix(Context context, int dip) {
		// Adding 0.5 rounds to the nearest pixel instead of truncating, e.g. 3 dip at density 1.5
		// is 4.5 and gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * "City, State Zip" from the parts that are present, e.g. "Brooklyn, NY 11201".
	 */
	public static String getAddress3(String city, String state, String zipcode) {
		String res = city != null ? city : "";
		if (state != null && state.length() > 0) {
			// Separators go only between present parts, so an empty city with state "NY" gives
			// "NY".
			res += (res.length() > 0 ? ", " : "") + state;
		}
		if (zipcode != null && zipcode.length() > 0) {
			res += (res.length() > 0 ? " " : "") + zipcode;
		}
		return res;
	}

	/**
	 * The address lines that are present, one a line.
	 */
	public static String getCompleteAddress(String address, String address2, String address3) {
		String res = "";
		for (String line : new String[] { address, address2, address3 }) {
			if (line != null && line.length() > 0) {
				res += (res.length() > 0 ? "\n" : "") + line;
			}
		}
		return res;
	}

	/**
	 * Shows the value in the text view, or hides the view when the value is empty.
	 */
	public static TextView showText(View root, int id, String value) {
		TextView view = (TextView) root.findViewById(id);
		view.setText(value);
		view.setVisibility(value != null && value.length() > 0 ? View.VISIBLE : View.GONE);
		return view;
	}
}

package directory.jewish.jewishdirectory;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's geocoder for the tests (Robolectric's own keeps its answer per Geocoder and its name
 * lookup hangs): reverse lookups answer FROM_LOCATION, name lookups the PLACES entry.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	static final List<Address> FROM_LOCATION = new ArrayList<Address>();
	static final Map<String, Address> PLACES = new HashMap<String, Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Every call gets its own copy, so a caller that changes the list can't alter later
		// answers. The point asked about is ignored, and every reverse lookup answers the same
		// list.
		return new ArrayList<Address>(FROM_LOCATION);
	}

	/** A PLACES entry without an address stands for a lookup that fails with no message. */
	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
		List<Address> found = new ArrayList<Address>();
		if (PLACES.containsKey(name)) {
			// A name mapped to null fails the lookup. A name not in PLACES at all gives an empty
			// list, not a failure.
			if (PLACES.get(name) == null) {
				throw new IOException();
			}
			found.add(PLACES.get(name));
		}
		return found;
	}

	/** An address of the given city and state at the given point. */
	static Address place(String city, String state, double latitude, double longitude) {
		Address address = new Address(Locale.US);
		address.setLocality(city);
		address.setAdminArea(state);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	/**
	 * Robolectric calls this between tests, so the entries one test adds never reach the next.
	 */
	@Resetter
	public static void reset() {
		FROM_LOCATION.clear();
		PLACES.clear();
	}
}

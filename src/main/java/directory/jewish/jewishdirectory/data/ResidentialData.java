package directory.jewish.jewishdirectory.data;

import directory.jewish.jewishdirectory.utils.Utils;

import java.io.Serializable;

/**
 * One person as the backend sends it. mOrderNumber and mDistance are set by the lists and kept
 * in the history JSON.
 */
public class ResidentialData implements Serializable {

	public int id;
	public String name;
	public String address;
	public String address2;
	public String city;
	public String state;
	public String zipcode;
	public String phone;
	public String fax;
	public String email;
	public String website;
	public double latitude;
	public double longitude;
	public int featured;

	/**
	 * Gson leaves these at 0 until a list sets them, and after that they are saved in the history
	 * JSON.
	 */
	public int mOrderNumber;
	public float mDistance;

	public String getAddress3() {
		return Utils.getAddress3(city, state, zipcode);
	}

	public String getCompleteAddress() {
		return Utils.getCompleteAddress(address, address2, getAddress3());
	}
}

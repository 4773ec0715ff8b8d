package directory.jewish.jewishdirectory.data;

import directory.jewish.jewishdirectory.utils.Utils;

import java.io.Serializable;

/**
 * One business as the backend sends it; photos and deals come only with the details call.
 * mOrderNumber and mDistance are set by the lists and kept in the history JSON.
 */
public class BusinessData implements Serializable {

	public int id;
	public String name;
	public int category;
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
	public String image;
	public String description;
	public String tags;
	public PhotoData[] photos;
	public DealData[] deals;

	/**
	 * The backend does not send these, so Gson leaves them at 0 until a list sets them.
	 */
	public int mOrderNumber;
	public float mDistance;

	/**
	 * This returns the raw image field, which is null when none was sent.
	 */
	public String getImageUrl() {
		return image;
	}

	public String getAddress3() {
		return Utils.getAddress3(city, state, zipcode);
	}

	public String getCompleteAddress() {
		return Utils.getCompleteAddress(address, address2, getAddress3());
	}
}

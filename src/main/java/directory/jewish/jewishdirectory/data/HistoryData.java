package directory.jewish.jewishdirectory.data;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.gson.Gson;

/**
 * One list or history row: the item's JSON in mData, mType 0 for a business and 1 for a
 * person, mDate in seconds.
 */
public class HistoryData {

	public static final int TYPE_BUSINESS = 0;
	public static final int TYPE_RESIDENTIAL = 1;

	public int mId;
	public String mData;
	public int mDate;
	public int mItemId;
	public int mType;
	public int mOrderNumber;
	public BitmapDescriptor mBitmapDescriptor;

	public static HistoryData convert(BusinessData data) {
		HistoryData res = create(new Gson().toJson(data), data.id, TYPE_BUSINESS);
		// The order number is also inside the JSON; it is copied here into its own field.
		res.mOrderNumber = data.mOrderNumber;
		return res;
	}

	public static HistoryData convert(ResidentialData data) {
		HistoryData res = create(new Gson().toJson(data), data.id, TYPE_RESIDENTIAL);
		res.mOrderNumber = data.mOrderNumber;
		return res;
	}

	private static HistoryData create(String json, int itemId, int type) {
		HistoryData res = new HistoryData();
		res.mData = json;
		res.mItemId = itemId;
		res.mType = type;
		// The time is kept in seconds, because milliseconds would overflow an int while seconds
		// still fit.
		res.mDate = (int) (System.currentTimeMillis() / 1000);
		return res;
	}

	/**
	 * The BusinessData or ResidentialData kept in mData.
	 */
	public Object getObject() {
		// Any type other than TYPE_BUSINESS is read back as a person.
		Class<?> type = mType == TYPE_BUSINESS ? BusinessData.class : ResidentialData.class;
		return new Gson().fromJson(mData, type);
	}
}

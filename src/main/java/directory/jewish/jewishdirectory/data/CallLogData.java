package directory.jewish.jewishdirectory.data;

/**
 * A call-log number that has no contact name.
 */
public class CallLogData {

	public String mPhoneNumber;

	/**
	 * The number is stored exactly as given, with no formatting.
	 */
	public CallLogData(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}
}

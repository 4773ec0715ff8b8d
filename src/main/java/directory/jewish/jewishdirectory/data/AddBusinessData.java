/*
 * Every String field starts as "" and mPhotoFiles as an empty list, so any step can read or append
 * to a field before the others have filled it. Every field must stay Serializable to pass through
 * an extra.
 */
package directory.jewish.jewishdirectory.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the three add-listing steps collect; it travels between them as a serialized extra.
 */
public class AddBusinessData implements Serializable {

	public String mAdTitle = "";
	public String mDetails = "";
	public String mLogoFilePath = "";

	public String mName = "";
	public String mAddress = "";
	public String mAddress2 = "";
	public String mCity = "";
	public String mState = "";
	public String mCountry = "";
	public String mPostalCode = "";
	public String mPhone = "";
	public String mFax = "";
	public String mEmail = "";
	public String mWebsite = "";

	public String mCategory = "";
	public String mSubCategory = "";
	public String mTags = "";
	public ArrayList<String> mPhotoFiles = new ArrayList<String>();
}

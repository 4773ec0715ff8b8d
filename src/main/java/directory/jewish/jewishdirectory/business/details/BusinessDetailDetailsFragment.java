/*
 * Fills the details tab from the BusinessData kept in the fragment's arguments. It looks up the
 * category by id through MyApplication and writes its name and three text fields into the inflated
 * layout with Utils.showText.
 */
package directory.jewish.jewishdirectory.business.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import directory.jewish.jewishdirectory.MyApplication;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.utils.Utils;
import directory.jewish.jewishdirectory.data.CategoryData;

/**
 * Details tab: category, description, tags and fax.
 */
public class BusinessDetailDetailsFragment extends BusinessDetailTabFragment {

	public static BusinessDetailDetailsFragment createFragment(BusinessData data) {
		return withData(new BusinessDetailDetailsFragment(), data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.business_detail_details_fragment, null);
		BusinessData data = getData();
		// An unknown category id yields null, which is shown as an empty subtitle instead of
		// failing.
		CategoryData category = MyApplication.getCategoryForId(data.category);
		Utils.showText(v, R.id.txtSubtitle, category != null ? category.name : "");
		Utils.showText(v, R.id.txtDescription, data.description);
		Utils.showText(v, R.id.txtTags, data.tags);
		Utils.showText(v, R.id.txtFax, data.fax);
		return v;
	}
}

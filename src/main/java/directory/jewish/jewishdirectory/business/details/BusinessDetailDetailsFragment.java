package directory.jewish.jewishdirectory.business.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import directory.jewish.jewishdirectory.MyApplication;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.CategoryData;

/**
 * Details tab: category, description, tags and fax.
 */
public class BusinessDetailDetailsFragment extends Fragment {

	public static BusinessDetailDetailsFragment createFragment(BusinessData data) {
		BusinessDetailDetailsFragment fragment = new BusinessDetailDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.business_detail_details_fragment, null);
		BusinessData data = (BusinessData) getArguments().getSerializable("data");
		CategoryData category = MyApplication.getCategoryForId(data.category);
		BusinessDetailProfileFragment.showText(v, R.id.txtSubtitle, category != null ? category.name : "");
		BusinessDetailProfileFragment.showText(v, R.id.txtDescription, data.description);
		BusinessDetailProfileFragment.showText(v, R.id.txtTags, data.tags);
		BusinessDetailProfileFragment.showText(v, R.id.txtFax, data.fax);
		return v;
	}
}

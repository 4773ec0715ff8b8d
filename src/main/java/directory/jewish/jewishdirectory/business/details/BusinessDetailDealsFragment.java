package directory.jewish.jewishdirectory.business.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.listadapter.DealsPagerAdapter;

/**
 * Deals tab: the business's deals, one a page, or a note when it has none.
 */
public class BusinessDetailDealsFragment extends Fragment {

	public static BusinessDetailDealsFragment createFragment(BusinessData data) {
		BusinessDetailDealsFragment fragment = new BusinessDetailDealsFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.business_detail_pager_fragment, null);
		BusinessData data = (BusinessData) getArguments().getSerializable("data");
		DealsPagerAdapter adapter = new DealsPagerAdapter(getActivity(), data.deals);
		((ViewPager) v.findViewById(R.id.vpPager)).setAdapter(adapter);
		TextView txtEmpty = (TextView) v.findViewById(R.id.txtEmpty);
		txtEmpty.setText("No deals");
		txtEmpty.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		return v;
	}
}

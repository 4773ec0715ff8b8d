package directory.jewish.jewishdirectory.business.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.listadapter.DealsPagerAdapter;

/**
 * Deals tab: the business's deals, one a page, or a note when it has none.
 */
public class BusinessDetailDealsFragment extends BusinessDetailTabFragment {

	/**
	 * The business goes in the arguments, so the tab still has it when the fragment manager
	 * recreates it.
	 */
	public static BusinessDetailDealsFragment createFragment(BusinessData data) {
		return withData(new BusinessDetailDealsFragment(), data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The "No deals" note shows only when the adapter reports zero pages.
		return pagerView(inflater, new DealsPagerAdapter(getActivity(), getData().deals), "No deals");
	}
}

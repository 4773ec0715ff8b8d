package directory.jewish.jewishdirectory.business.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.BusinessData;

/**
 * A tab of the business details, built from the business in its "data" argument.
 */
abstract class BusinessDetailTabFragment extends Fragment {

	/**
	 * The same fragment is returned so that createFragment can use it in one expression.
	 */
	static <T extends BusinessDetailTabFragment> T withData(T fragment, BusinessData data) {
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		fragment.setArguments(args);
		return fragment;
	}

	BusinessData getData() {
		// This throws if the fragment was not built through withData, because getArguments is then
		// null.
		return (BusinessData) getArguments().getSerializable("data");
	}

	/**
	 * A pager of the adapter's pages, or the empty text when it has none.
	 */
	static View pagerView(LayoutInflater inflater, PagerAdapter adapter, String emptyText) {
		View v = inflater.inflate(R.layout.business_detail_pager_fragment, null);
		((ViewPager) v.findViewById(R.id.vpPager)).setAdapter(adapter);
		TextView txtEmpty = (TextView) v.findViewById(R.id.txtEmpty);
		txtEmpty.setText(emptyText);
		// Both the pager and the note stay in the layout, and only the note's visibility follows
		// the count.
		txtEmpty.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		return v;
	}
}

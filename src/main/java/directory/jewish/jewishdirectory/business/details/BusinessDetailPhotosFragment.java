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
import directory.jewish.jewishdirectory.listadapter.PhotosPagerAdapter;

/**
 * Photos tab: the business's photos, one a page, or a note when it has none.
 */
public class BusinessDetailPhotosFragment extends Fragment {

	public static BusinessDetailPhotosFragment createFragment(BusinessData data) {
		BusinessDetailPhotosFragment fragment = new BusinessDetailPhotosFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.business_detail_pager_fragment, null);
		BusinessData data = (BusinessData) getArguments().getSerializable("data");
		PhotosPagerAdapter adapter = new PhotosPagerAdapter(getActivity(), data.photos);
		((ViewPager) v.findViewById(R.id.vpPager)).setAdapter(adapter);
		TextView txtEmpty = (TextView) v.findViewById(R.id.txtEmpty);
		txtEmpty.setText("No photos");
		txtEmpty.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		return v;
	}
}

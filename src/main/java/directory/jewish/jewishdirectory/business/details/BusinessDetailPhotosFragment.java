/*
 * Builds the photos tab by giving the shared pager helper a PhotosPagerAdapter over the business's
 * photos and the empty-state text.
 */
package directory.jewish.jewishdirectory.business.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.listadapter.PhotosPagerAdapter;

/**
 * Photos tab: the business's photos, one a page, or a note when it has none.
 */
public class BusinessDetailPhotosFragment extends BusinessDetailTabFragment {

	/**
	 * The business is stored as a serialized argument, so the tab can be rebuilt from its
	 * arguments alone.
	 */
	public static BusinessDetailPhotosFragment createFragment(BusinessData data) {
		return withData(new BusinessDetailPhotosFragment(), data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return pagerView(inflater, new PhotosPagerAdapter(getActivity(), getData().photos), "No photos");
	}
}

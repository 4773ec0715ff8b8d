/*
 * Fills the fifth detail page with a fragment whose hooks are all empty and whose getMenuId
 * returns 0.
 */
package directory.jewish.jewishdirectory.business.details;

import android.view.MenuItem;

import directory.jewish.jewishdirectory.BaseFragment;

public class BusinessDetailMoreFragment extends BaseFragment{

	@Override
	public void setCurrentActivePage(boolean active) {	
	}

	@Override
	public void doRefresh() {
	}

	@Override
	public int getMenuId() {
		return 0;
	}

	@Override
	public void onOptionsItemSelected(MenuItem item, int itemId) {
	}

}

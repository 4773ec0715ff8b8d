/*
 * An ArrayAdapter that shows each place name in the txtTitle view of the search-suggestion row
 * layout, the same layout the phone list uses.
 */
package directory.jewish.jewishdirectory.listadapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import directory.jewish.jewishdirectory.R;

import java.util.ArrayList;

/**
 * The place names suggested for a custom location.
 */
public class AutoCompleteListAdapter extends ArrayAdapter<String> {

	public AutoCompleteListAdapter(Context context, ArrayList<String> places) {
		super(context, R.layout.searchsuggestion_listadapter, R.id.txtTitle, places);
	}
}

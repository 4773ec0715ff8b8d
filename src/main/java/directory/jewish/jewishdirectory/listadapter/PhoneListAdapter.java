/*
 * Shows each CallLogData's number as one row, reusing the search-suggestion row layout and its
 * txtTitle view. The list is held by reference, so rows follow changes to it once the adapter is
 * notified.
 */
package directory.jewish.jewishdirectory.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.CallLogData;

import java.util.ArrayList;

/**
 * The unnamed call-log numbers, one a row.
 */
public class PhoneListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CallLogData> mDataList;

	public PhoneListAdapter(Context context, ArrayList<CallLogData> calls) {
		mInflater = LayoutInflater.from(context);
		mDataList = calls;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	/**
	 * Item ids are just positions, so they do not stay stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.searchsuggestion_listadapter, null);
		}
		((TextView) convertView.findViewById(R.id.txtTitle)).setText(mDataList.get(position).mPhoneNumber);
		return convertView;
	}
}

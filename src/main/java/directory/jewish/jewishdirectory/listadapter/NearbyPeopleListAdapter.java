/*
 * Binds ResidentialData entries to people rows, each showing a name, phone, address, its rank in
 * the list and its distance from the device. The distance is recomputed on every bind from the
 * entry's coordinates to the location returned by MyService.getLocation(), so it follows the
 * latest known position as rows scroll. Tapping a row opens the people detail screen for that
 * entry.
 */
package directory.jewish.jewishdirectory.listadapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import directory.jewish.jewishdirectory.MyService;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.people.PeopleDetailActivity;
import directory.jewish.jewishdirectory.utils.Utils;

import java.util.ArrayList;

public class NearbyPeopleListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private final String TAG = "NearbyPeopleListAdapter";
	private Context mContext;
	
	private class ViewHolder {
		LinearLayout llShareContainer;
		Button btnMover;
		ImageView ivImage;
		TextView txtName;
		TextView txtPhone;
		TextView txtDistance;
		TextView txtOrder;
		TextView txtAddress;
		ImageView ivSponsored;
	}
    
	/**
	 * The caller's list, kept by reference rather than copied.
	 */
	private ArrayList<ResidentialData> mDataList;
    
	public NearbyPeopleListAdapter(Context context, ArrayList<ResidentialData> vectorData) {
		this.mDataList = vectorData;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only when its tag is this adapter's holder; any other view is
		// replaced by a newly inflated row.
		if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.people_list_adapter, null);
			holder = new ViewHolder();
			
			holder.llShareContainer = (LinearLayout) convertView.findViewById(R.id.llShareContainer);
			holder.btnMover = (Button) convertView.findViewById(R.id.btnMover);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			
			holder.txtPhone = (TextView) convertView.findViewById(R.id.txtPhone);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
			holder.txtOrder = (TextView) convertView.findViewById(R.id.txtOrder);
			holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);

			holder.ivSponsored = (ImageView) convertView.findViewById(R.id.ivSponsored);

			convertView.setTag(holder);
		}

		final ResidentialData data = mDataList.get(position);
		
		// Set again on each bind so a recycled row opens the entry it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentDetail = new Intent(mContext, PeopleDetailActivity.class);
				intentDetail.putExtra("data", data);
				// NEW_TASK lets the start succeed when mContext is not an Activity.
				intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intentDetail);
			}
		});
		
		holder.txtName.setText(data.name);
		
		holder.txtPhone.setText(data.phone);
		
		Location loc = new Location("");
        loc.setLatitude(data.latitude);
        loc.setLongitude(data.longitude);
        
        // distanceTo gives the straight-line distance in meters; for example, an entry 1.5 km away
        // passes 1500.0 to getDistanceString.
        float distance = loc.distanceTo(MyService.getLocation());
		holder.txtDistance.setText(Utils.getDistanceString(distance));
		
		// The rank is the 1-based position, so the first row shows "1".
		holder.txtOrder.setText(String.valueOf(position + 1));
		holder.txtAddress.setText(data.address);

		// Featured above 0 shows the sponsored badge; it is set both ways so recycled rows reset.
		holder.ivSponsored.setVisibility(data.featured > 0 ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
}

/*
 * Backs a list of businesses, filling one reused row view per entry. Each row shows the business
 * image, its name and category name, and phone and website indicators. It also shows the distance
 * from the current location, a 1-based row number, the address and a sponsored badge. Tapping a
 * row opens the detail screen with that business passed along.
 */
package directory.jewish.jewishdirectory.listadapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import directory.jewish.jewishdirectory.MyApplication;
import directory.jewish.jewishdirectory.MyService;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.business.details.BusinessDetailActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.utils.Utils;

import java.util.ArrayList;

public class BusinessListAdapter extends BaseAdapter  {

	private Context mContext;
	private final String TAG = "BusinessListAdapter";
	private LayoutInflater mInflater;
	/**
	 * Stored as given, not copied, so changes to the caller's list show up here after the adapter
	 * is told to refresh.
	 */
	private ArrayList<BusinessData> mDataList;

	public BusinessListAdapter(Context context, ArrayList<BusinessData> vectorData) {
		this.mDataList = vectorData;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		Button btnMover;
		LinearLayout llShareContainer;

		ImageView ivImage;
		TextView txtName;
		TextView txtSubtitle;
		ImageView ivIndicatorCall;
		ImageView ivIndicatorWeb;
		ImageView ivIndicatorFb;
		ImageView ivIndicatorTwitter;
		ImageView ivIndicatorOther;
		TextView txtDistance, txtOrder;
		TextView txtAddress;
		ImageView ivSponsored;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row is
		// inflated and tagged.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
			convertView = mInflater.inflate(R.layout.business_list_adapter, null);
			holder = new ViewHolder();

			holder.llShareContainer = (LinearLayout) convertView.findViewById(R.id.llShareContainer);
			holder.btnMover = (Button) convertView.findViewById(R.id.btnMover);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtSubtitle = (TextView) convertView.findViewById(R.id.txtSubtitle);

			holder.ivIndicatorCall = (ImageView) convertView.findViewById(R.id.ivIndicatorCall);
			holder.ivIndicatorWeb = (ImageView) convertView.findViewById(R.id.ivIndicatorWeb);
			holder.ivIndicatorFb = (ImageView) convertView.findViewById(R.id.ivIndicatorFb);
			holder.ivIndicatorTwitter = (ImageView) convertView.findViewById(R.id.ivIndicatorTwitter);
			holder.ivIndicatorOther = (ImageView) convertView.findViewById(R.id.ivIndicatorOther);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);

			holder.txtOrder = (TextView) convertView.findViewById(R.id.txtOrder);
			holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
			holder.ivSponsored = (ImageView) convertView.findViewById(R.id.ivSponsored);

			convertView.setTag(holder);
		}

		final BusinessData data = mDataList.get(position);

		// The listener is set on every bind because a recycled row may now show a different
		// business; it captures this position's data.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext, BusinessDetailActivity.class);
				in.putExtra("data", data);
				// NEW_TASK is set because the adapter's context need not be an Activity, and
				// starting an activity from one that is not requires this flag.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(in);
			}
		});

		Picasso.with(mContext).load(Uri.parse(data.getImageUrl())).into(holder.ivImage);
		holder.txtName.setText(data.name);

		CategoryData categoryData = MyApplication.getCategoryForId(data.category);
		// A category id with no match leaves the subtitle blank.
		holder.txtSubtitle.setText(categoryData != null ? categoryData.name : "");

		// Call and web indicators appear only for non-empty phone and website strings; the other
		// three indicators are always hidden.
		holder.ivIndicatorCall.setVisibility(data.phone.length() > 0 ? View.VISIBLE : View.GONE);
		holder.ivIndicatorWeb.setVisibility(data.website.length() > 0 ? View.VISIBLE : View.GONE);
		holder.ivIndicatorFb.setVisibility(View.GONE);
		holder.ivIndicatorTwitter.setVisibility(View.GONE);
		holder.ivIndicatorOther.setVisibility(View.GONE);

		// The empty provider name is fine because this Location only carries coordinates for the
		// distance call, which gives metres.
		Location loc = new Location("");
		loc.setLatitude(data.latitude);
		loc.setLongitude(data.longitude);

		float meter = loc.distanceTo(MyService.getLocation());
		holder.txtDistance.setText(Utils.getDistanceString(meter));
		// Positions are 0-based, so the first row shows "1".
		holder.txtOrder.setText("" + (position + 1));
		holder.txtAddress.setText(data.address);
		// Any featured value above zero shows the sponsored badge.
		holder.ivSponsored.setVisibility(data.featured > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

}

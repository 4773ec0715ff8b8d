/*
 * Binds the rows of a history list. Each HistoryData entry holds a JSON string that is decoded at
 * bind time into BusinessData when mType is 0, or into ResidentialData for any other mType. Both
 * branches fill one shared row layout. They switch between a business container and a residential
 * container and recolor the distance text and markers. Each bound row gets a click listener that
 * opens the matching detail screen with the decoded object, and each branch sets every visibility,
 * text and background it uses, so recycled rows carry nothing over.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import directory.jewish.jewishdirectory.MyApplication;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.business.details.BusinessDetailActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.people.PeopleDetailActivity;
import directory.jewish.jewishdirectory.utils.Utils;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private final String TAG = "HistoryListAdapter";
	private Context mContext;

	/**
	 * Caches the row's child views on the row's tag so recycled rows skip findViewById; it holds
	 * the fields for both the business and the residential parts of the layout.
	 */
	private class ViewHolder {
		LinearLayout llShareContainer;
		Button btnMover;
		ImageView ivImage;
		TextView txtName;
		TextView txtSubtitle;
		ImageView ivIndicatorCall;
		ImageView ivIndicatorWeb;
		ImageView ivIndicatorFb;
		ImageView ivIndicatorTwitter;
		ImageView ivIndicatorOther;
		TextView txtDistance;
		TextView txtOrder;
		TextView txtAddress;
		TextView txtAddress2;
		TextView txtAddress3;
		RelativeLayout rlOrderContainer;
		ImageView ivSponsored;
		ImageView ivIndicatorCallBig;
		LinearLayout llResidentialContainer;
		LinearLayout llBusinessContainer;
		TextView txtPhone;
		ImageView ivMarkerOrder;
		ImageView ivSmallMarker;
	}

	/**
	 * Held by reference, not copied: the caller's list is read directly, so edits to it appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<HistoryData> mDataList;

	public HistoryListAdapter(Context context, ArrayList<HistoryData> vectorData) {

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
		// The row id is just the position, so ids shift when entries are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A recycled view is reused only if its tag is this adapter's holder; otherwise a fresh
		// row is inflated and tagged.
		if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.history_list_adapter, null);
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
			holder.txtAddress2 = (TextView) convertView.findViewById(R.id.txtAddress2);
			holder.txtAddress3 = (TextView) convertView.findViewById(R.id.txtAddress3);
			holder.rlOrderContainer = (RelativeLayout) convertView.findViewById(R.id.rlOrderContainer);
			holder.ivSponsored = (ImageView) convertView.findViewById(R.id.ivSponsored);
			holder.ivIndicatorCallBig = (ImageView) convertView.findViewById(R.id.ivIndicatorCallBig);
			holder.llResidentialContainer = (LinearLayout) convertView.findViewById(R.id.llResidentialContainer);
			holder.llBusinessContainer = (LinearLayout) convertView.findViewById(R.id.llBusinessContainer);
			holder.txtPhone = (TextView) convertView.findViewById(R.id.txtPhone);
			holder.ivMarkerOrder = (ImageView) convertView.findViewById(R.id.ivMarkerOrder);
			holder.ivSmallMarker = (ImageView) convertView.findViewById(R.id.ivSmallMarker);

			convertView.setTag(holder);
		}

		final HistoryData historyData = mDataList.get(position);

		    // mType 0 means a business entry; every other value, not only 1, is treated as
		    // residential.
		    if (historyData.mType == 0){
		    	Gson gson = new Gson();
		    	// Decoded anew on every bind with a new Gson instance, so scrolling repeats the
		    	// JSON parse.
		    	final BusinessData data  = gson.fromJson(historyData.mData, BusinessData.class);

		    	// Both containers are set explicitly because a recycled row may last have shown
		    	// the other entry type.
		    	holder.llResidentialContainer.setVisibility(View.GONE);

		    	holder.llBusinessContainer.setVisibility(View.VISIBLE);

		    	holder.txtDistance.setTextColor(mContext.getResources().getColor(R.color.business_distance_text_color));
		    	holder.ivMarkerOrder.setImageResource(R.drawable.map_marker);
		    	holder.ivSmallMarker.setImageResource(R.drawable.marker_distance);
		    	
		    	// Replaced on each bind so a recycled row opens the entry it now shows; the
		    	// listener captures the decoded object.
		    	convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intentDetail = new Intent(mContext, BusinessDetailActivity.class);
						intentDetail.putExtra("data", data);
						// NEW_TASK lets startActivity succeed when mContext is not an Activity,
						// such as an application context.
						intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intentDetail);
					}
				});

		    	// Picasso shows the placeholder until the image from the decoded business's
		    	// getImageUrl has loaded.
		    	Picasso.with(mContext).load(Uri.parse(data.getImageUrl())).placeholder(R.drawable.placeholder).into(holder.ivImage);

				holder.txtName.setText(data.name);

				CategoryData category = MyApplication.getCategoryForId(data.category);

				// The category lookup can return null for an id it does not know, which leaves the
				// subtitle empty.
				holder.txtSubtitle.setText(category != null ? category.name : "");

				// Call and web icons appear only for a non-empty phone and website; the three
				// social icons are always hidden for history rows.
				holder.ivIndicatorCall.setVisibility(data.phone.length() > 0 ? View.VISIBLE : View.GONE);
				holder.ivIndicatorWeb.setVisibility(data.website.length() > 0 ? View.VISIBLE : View.GONE);
				holder.ivIndicatorFb.setVisibility(View.GONE);
				holder.ivIndicatorTwitter.setVisibility(View.GONE);
				holder.ivIndicatorOther.setVisibility(View.GONE);

				Location loc = new Location("");
		        loc.setLatitude(data.latitude);
		        loc.setLongitude(data.longitude);
			            
				// Distance needs both a positive order number and a positive distance: order 3
				// with distance 0 gives blank text and a hidden small marker.
				if (data.mOrderNumber > 0
						&& data.mDistance > 0) {
					holder.txtDistance.setText(Utils.getDistanceString(data.mDistance));
					holder.ivSmallMarker.setVisibility(View.VISIBLE);
				} else {
					holder.txtDistance.setText("");
					holder.ivSmallMarker.setVisibility(View.GONE);
				}

			    // The order badge shows mOrderNumber only when it is positive; 0 or a negative
			    // value hides the whole container.
			    if (data.mOrderNumber <= 0) {
					holder.rlOrderContainer.setVisibility(View.GONE);
				} else {
					holder.rlOrderContainer.setVisibility(View.VISIBLE);
					holder.txtOrder.setText(String.valueOf(data.mOrderNumber));
				}

			    holder.txtAddress.setText(data.address);
			    holder.txtAddress2.setText(data.address2);
			    holder.txtAddress3.setText(data.getAddress3());
			        
			    // address2 may be null, so it is checked before its length; an empty value
			    // collapses the line instead of leaving a gap.
			    if(data.address2 != null && data.address2.length() > 0){
			    	holder.txtAddress2.setVisibility(View.VISIBLE);
			    } else {
			    	holder.txtAddress2.setVisibility(View.GONE);
			    }
			        
			    if(data.getAddress3().length() > 0){
			    	holder.txtAddress3.setVisibility(View.VISIBLE);
			    } else {
			    	holder.txtAddress3.setVisibility(View.GONE);
				}

			    // Any featured value above 0 marks the row as sponsored, switching both the badge
			    // and the row background; the else branch restores the default background on
			    // recycled rows.
			    if (data.featured > 0) {
			    	holder.ivSponsored.setVisibility(View.VISIBLE);
			    	convertView.setBackgroundResource(R.drawable.sponsor_bg_selector);
			    } else {
			    	holder.ivSponsored.setVisibility(View.GONE);
			    	convertView.setBackgroundResource(R.drawable.transparent_button_selector);
				}
		    } else {
		    	// The residential branch mirrors the business one with green markers and a phone
		    	// line, but it does not set the image, subtitle or contact icons.
		    	Gson gson = new Gson();
		    	final ResidentialData data  = gson.fromJson(historyData.mData, ResidentialData.class);

		    	holder.llResidentialContainer.setVisibility(View.VISIBLE);

		    	holder.llBusinessContainer.setVisibility(View.GONE);

		    	holder.txtDistance.setTextColor(mContext.getResources().getColor(R.color.residential_distance_text_color));
		    	holder.ivMarkerOrder.setImageResource(R.drawable.marker_green);
		    	holder.ivSmallMarker.setImageResource(R.drawable.marker_distance_green);
		    	
		    	// Opens the people detail screen instead of the business one, with the same flag
		    	// and extra key.
		    	convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intentDetail = new Intent(mContext, PeopleDetailActivity.class);
						intentDetail.putExtra("data", data);
						intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intentDetail);
					}
				});

		    	holder.txtName.setText(data.name);

				holder.txtPhone.setText(data.phone);

				Location loc = new Location("");
		        loc.setLatitude(data.latitude);
		        loc.setLongitude(data.longitude);

		        if (data.mOrderNumber > 0
						&& data.mDistance > 0) {
		        	holder.txtDistance.setText(Utils.getDistanceString(data.mDistance));
			    	holder.ivSmallMarker.setVisibility(View.VISIBLE);
				} else {
					holder.txtDistance.setText("");
					holder.ivSmallMarker.setVisibility(View.GONE);
				}

				// Only the container visibility from this check lasts; the label text set here is
				// overwritten just below by the list position.
				if (data.mOrderNumber <= 0) {
					holder.rlOrderContainer.setVisibility(View.GONE);
				} else {
					holder.rlOrderContainer.setVisibility(View.VISIBLE);
					holder.txtOrder.setText(String.valueOf(data.mOrderNumber));
				}

				// Residential entries show their list position as the order label
				holder.txtOrder.setText(String.valueOf(position + 1));
				holder.txtAddress.setText(data.address);
				holder.txtAddress2.setText(data.address2);
				holder.txtAddress3.setText(data.getAddress3());
				
				if(data.address2 != null && data.address2.length() > 0){
			    	holder.txtAddress2.setVisibility(View.VISIBLE);
			    } else {
			    	holder.txtAddress2.setVisibility(View.GONE);
			    }
			   
			    if(data.getAddress3().length() > 0){
			     holder.txtAddress3.setVisibility(View.VISIBLE);
			    } else {
			    	holder.txtAddress3.setVisibility(View.GONE);
				}

			    // Same sponsored rule as the business branch: featured above 0 gives the badge and
			    // the sponsor background.
			    if (data.featured > 0) {
			    	holder.ivSponsored.setVisibility(View.VISIBLE);
			    	convertView.setBackgroundResource(R.drawable.sponsor_bg_selector);
			    } else {
			    	holder.ivSponsored.setVisibility(View.GONE);
			    	convertView.setBackgroundResource(R.drawable.transparent_button_selector);
				}
		    }

		return convertView;
	}
}

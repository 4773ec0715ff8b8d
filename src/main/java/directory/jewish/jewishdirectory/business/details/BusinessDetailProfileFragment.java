/*
 * Builds the profile tab from the business in its arguments. It loads the picture, fills the text
 * fields and wires three actions. The phone opens the dialer, share calls back into the hosting
 * BusinessDetailActivity, and report opens ReportActivity with this business as its "data" extra.
 */
package directory.jewish.jewishdirectory.business.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.ReportActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.utils.Utils;

/**
 * Profile tab: picture, name, address and contacts, with share and report buttons.
 */
public class BusinessDetailProfileFragment extends BusinessDetailTabFragment {

	public static BusinessDetailProfileFragment createFragment(BusinessData data) {
		return withData(new BusinessDetailProfileFragment(), data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.business_detail_profile_fragment, null);
		final BusinessData data = getData();

		// Picasso loads asynchronously and shows the placeholder drawable until the image at
		// getImageUrl() arrives, so the view is returned before the picture is in.
		Picasso.with(getActivity()).load(Uri.parse(data.getImageUrl())).placeholder(R.drawable.placeholder).into((ImageView) v.findViewById(R.id.ivImage));
		Utils.showText(v, R.id.txtName, data.name);
		Utils.showText(v, R.id.txtAddress, data.getCompleteAddress());
		// showText returns the view it filled, which lets the click listener be attached in the
		// same statement; ACTION_DIAL only fills in the dialer and places no call.
		Utils.showText(v, R.id.txtPhone, data.phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phone)));
			}
		});
		Utils.showText(v, R.id.txtEmail, data.email);
		Utils.showText(v, R.id.txtWebsite, data.website);

		// Share is handled by the host activity, so this tab must sit in a BusinessDetailActivity
		// for the cast to hold.
		v.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((BusinessDetailActivity) getActivity()).doShare();
			}
		});
		v.findViewById(R.id.btnReport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ReportActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
		});
		return v;
	}
}

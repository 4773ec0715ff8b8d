package directory.jewish.jewishdirectory.people;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import directory.jewish.jewishdirectory.BaseFragmentActivity;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.ReportActivity;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.data.ResidentialData;

/**
 * Shows one person from the "data" extra; the visit is saved to history while history is on.
 */
public class PeopleDetailActivity extends BaseFragmentActivity {

	ResidentialData mResidentialData;

	@Override
	public int getLayoutXML() {
		return R.layout.people_detail_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_green_bg));

		mResidentialData = (ResidentialData) getIntent().getSerializableExtra("data");
		setTitle(mResidentialData.name);

		if (mMySharedPref.isRememberHistory()) {
			mDatabase.insertNewData(HistoryData.convert(mResidentialData));
		}

		showText(R.id.txtName, mResidentialData.name);
		showText(R.id.txtAddress, mResidentialData.address);
		showText(R.id.txtAddress2, mResidentialData.address2);
		showText(R.id.txtAddress3, mResidentialData.getAddress3());
		showText(R.id.txtPhone, mResidentialData.phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mResidentialData.phone)));
			}
		});
		showText(R.id.txtEmail, mResidentialData.email);
		showText(R.id.txtWebsite, mResidentialData.website);

		Button btnReport = (Button) findViewById(R.id.btnReport);
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("data", mResidentialData);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the value in the text view, or hides the view when the value is empty.
	 */
	private TextView showText(int id, String value) {
		TextView view = (TextView) findViewById(id);
		view.setText(value);
		view.setVisibility(value != null && value.length() > 0 ? View.VISIBLE : View.GONE);
		return view;
	}
}

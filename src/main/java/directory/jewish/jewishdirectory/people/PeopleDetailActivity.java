/*
 * Shows one ResidentialData passed as the "data" extra. It sets the green action bar and the
 * title, saves a history row when that option is on, and fills the text fields through
 * Utils.showText. It also wires the phone to the dialer and the report button to ReportActivity
 * with the same person.
 */
package directory.jewish.jewishdirectory.people;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import directory.jewish.jewishdirectory.BaseFragmentActivity;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.ReportActivity;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.utils.Utils;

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

		View root = findViewById(android.R.id.content);
		mResidentialData = (ResidentialData) getIntent().getSerializableExtra("data");
		setTitle(mResidentialData.name);

		if (mMySharedPref.isRememberHistory()) {
			// HistoryData.convert stores the person as JSON with type TYPE_RESIDENTIAL, stamps the
			// current time in seconds and carries over mOrderNumber.
			mDatabase.insertNewData(HistoryData.convert(mResidentialData));
		}

		Utils.showText(root, R.id.txtName, mResidentialData.name);
		Utils.showText(root, R.id.txtAddress, mResidentialData.address);
		Utils.showText(root, R.id.txtAddress2, mResidentialData.address2);
		// getAddress3 joins city, state and zipcode through Utils, shown on its own line after the
		// two street lines.
		Utils.showText(root, R.id.txtAddress3, mResidentialData.getAddress3());
		Utils.showText(root, R.id.txtPhone, mResidentialData.phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and places no call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mResidentialData.phone)));
			}
		});
		Utils.showText(root, R.id.txtEmail, mResidentialData.email);
		Utils.showText(root, R.id.txtWebsite, mResidentialData.website);

		Button btnReport = (Button) findViewById(R.id.btnReport);
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReportActivity.class);
				// ResidentialData is Serializable, so the whole person passes to the report
				// screen, as the business profile does with BusinessData.
				intent.putExtra("data", mResidentialData);
				startActivity(intent);
			}
		});
	}
}

/*
 * Runs the second step of adding a listing. It takes the AddBusinessData passed under "data",
 * pre-fills eleven contact and address fields from it, and on Next writes them back through
 * save(). It then forwards the same object to AddListingStep3Activity for a result. When step 3
 * returns RESULT_OK, this activity sets its own OK result and finishes, passing completion back to
 * the fragment that started it.
 */
package directory.jewish.jewishdirectory.addlisting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import directory.jewish.jewishdirectory.BaseFragmentActivity;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.AddBusinessData;

public class AddListingStep2Activity 
extends BaseFragmentActivity 
{
	@Override
	public int getLayoutXML() {
		return R.layout.add_business_step2_activity;
	}
	
	AddBusinessData mAddBusinessData;
	
	EditText etName;
	EditText etAddress;
	EditText etAddress2;
	EditText etCity;
	EditText etState;
	EditText etCountry;
	EditText etPostalCode;
	EditText etPhoneNumber;
	EditText etFax;
	EditText etEmail;
	EditText etWebsite;
	
	/**
	 * Request code checked in onActivityResult to detect that the final step succeeded.
	 */
	final int REQUEST_STEP3 = 123;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Add Listing");
		
		// The "data" extra must be present, because its fields are read right below without a null
		// check.
		mAddBusinessData = (AddBusinessData) getIntent().getSerializableExtra("data");
		
		// Views are looked up right after super.onCreate, so the layout from getLayoutXML must
		// already be in place by then.
		etName = (EditText) findViewById(R.id.etName);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etAddress2 = (EditText) findViewById(R.id.etAddress2);
		etCity = (EditText) findViewById(R.id.etCity);
		etState = (EditText) findViewById(R.id.etState);
		etCountry = (EditText) findViewById(R.id.etCountry);
		etPostalCode = (EditText) findViewById(R.id.etPostalCode);
		etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
		etFax = (EditText) findViewById(R.id.etFax);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etWebsite = (EditText) findViewById(R.id.etWebsite);
		
		// Each field starts with whatever the incoming object holds.
		etName.setText(mAddBusinessData.mName);
		etAddress.setText(mAddBusinessData.mAddress);
		etAddress2.setText(mAddBusinessData.mAddress2);
		etCity.setText(mAddBusinessData.mCity);
		etState.setText(mAddBusinessData.mState);
		etCountry.setText(mAddBusinessData.mCountry);
		etPostalCode.setText(mAddBusinessData.mPostalCode);
		etPhoneNumber.setText(mAddBusinessData.mPhone);
		etFax.setText(mAddBusinessData.mFax);
		etEmail.setText(mAddBusinessData.mEmail);
		etWebsite.setText(mAddBusinessData.mWebsite);
		
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// save() runs before the object is put into the intent, so step 3 and its summary
				// receive the values typed here.
				save();
				
				Intent intent = new Intent(mContext, AddListingStep3Activity.class);
				intent.putExtra("data", mAddBusinessData);
				// CLEAR_TOP drops any activities above an existing step 3 instance instead of
				// stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, REQUEST_STEP3);
			}
		});
		
		// Giving the ScrollView focus keeps the first EditText from taking focus when the screen
		// opens.
		ScrollView svScrollContainer = (ScrollView) findViewById(R.id.svScrollContainer);
		svScrollContainer.setFocusable(true);
		svScrollContainer.setFocusableInTouchMode(true);
		svScrollContainer.requestFocus();
	}
	
	@Override
	protected void onPause() {
		// Nothing is saved here; field values reach the data object only through save() on Next.
		super.onPause();
	}
	
	private void save() {
		// Every field's current text is copied, so an empty box is stored as an empty string.
		mAddBusinessData.mName = etName.getText().toString();
		mAddBusinessData.mAddress = etAddress.getText().toString();
		mAddBusinessData.mAddress2 = etAddress2.getText().toString();
		mAddBusinessData.mCity = etCity.getText().toString();
		mAddBusinessData.mState = etState.getText().toString();
		mAddBusinessData.mCountry = etCountry.getText().toString();
		mAddBusinessData.mPostalCode = etPostalCode.getText().toString();
		mAddBusinessData.mPhone = etPhoneNumber.getText().toString();
		mAddBusinessData.mFax = etFax.getText().toString();
		mAddBusinessData.mEmail = etEmail.getText().toString();
		mAddBusinessData.mWebsite = etWebsite.getText().toString();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_listing_2, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK from step 3 is passed up; a cancel leaves this screen open with its fields
		// intact.
		if (requestCode == REQUEST_STEP3 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}

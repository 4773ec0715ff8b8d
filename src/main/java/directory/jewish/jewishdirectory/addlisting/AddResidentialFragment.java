/*
 * Collects a residential listing from eleven text fields and submits it in the background.
 * Pressing submit joins the current field values into one HTML string, shows the wait indicator
 * and starts CreateNewListingThread with the name and that HTML, passing this fragment as the
 * callback. When the thread reports back, onCreateNewListingThreadReturned hides the indicator on
 * the UI thread. It then shows either a non-cancelable thank-you dialog that closes the activity
 * or a simple failure dialog.
 */
package directory.jewish.jewishdirectory.addlisting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import directory.jewish.jewishdirectory.BaseFragment;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.thread.CreateNewListingThread;

public class AddResidentialFragment extends BaseFragment implements
		CreateNewListingThread.CreateNewListingThreadInterface {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.add_residential_fragment, null);
		
		// init all the EditText fields
		final EditText etName 			= (EditText) view.findViewById(R.id.etName);
		final EditText etAddress 		= (EditText) view.findViewById(R.id.etAddress);
		final EditText etAddress2 		= (EditText) view.findViewById(R.id.etAddress2);
		final EditText etCity 			= (EditText) view.findViewById(R.id.etCity);
		final EditText etState 			= (EditText) view.findViewById(R.id.etState);
		final EditText etCountry 		= (EditText) view.findViewById(R.id.etCountry);
		final EditText etPostalCode 	= (EditText) view.findViewById(R.id.etPostalCode);
		final EditText etPhoneNumber 	= (EditText) view.findViewById(R.id.etPhoneNumber);
		final EditText etFax 			= (EditText) view.findViewById(R.id.etFax);
		final EditText etEmail 			= (EditText) view.findViewById(R.id.etEmail);
		final EditText etWebsite 		= (EditText) view.findViewById(R.id.etWebsite);
		
		// button for submitting the entered information as a new listing
		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Values are read at click time, so each press sends whatever the fields hold
				// then. An empty field still gets its label: a name of Ann and nothing else gives
				// "<html><body><b>Name</b> : Ann<br/><b>Address</b> : <br/>..." through to the
				// Website line.
				String res = "";
				res += "<html><body>";
				res += "<b>Name</b> : " + etName.getText().toString();
				res += "<br/><b>Address</b> : " + etAddress.getText().toString();
				res += "<br/><b>Address 2</b> : " + etAddress2.getText().toString();
				res += "<br/><b>City</b> : " + etCity.getText().toString();
				res += "<br/><b>State</b> : " + etState.getText().toString();
				res += "<br/><b>Country</b> : " + etCountry.getText().toString();
				res += "<br/><b>Zipcode</b> : " + etPostalCode.getText().toString();
				res += "<br/><b>Phone</b> : " + etPhoneNumber.getText().toString();
				res += "<br/><b>Fax</b> : " + etFax.getText().toString();
				res += "<br/><b>Email</b> : " + etEmail.getText().toString();
				res += "<br/><b>Website</b> : " + etWebsite.getText().toString();
				res += "</body></html>";
				
				// The indicator stays up until onCreateNewListingThreadReturned hides it.
				showWait();
				
				// start the thread that creates the new listing
				new CreateNewListingThread(getActivity(), AddResidentialFragment.this, etName.getText().toString(), res).start();
			}
		});
		
		return view;
	}

	/**
	 * Returns 0, and the three hooks below are overridden with no behaviour.
	 */
	@Override
	public int getMenuId() {
		return 0;
	}

	@Override
	public void setCurrentActivePage(boolean isActive) {
	}

	@Override
	public void doRefresh() {
	}

	@Override
	public void onOptionsItemSelected(MenuItem item, int id) {
	}

	@Override
	public void onCreateNewListingThreadReturned(final boolean result) {
		
		// The callback can arrive on the worker thread, so all dialog and wait-indicator work is
		// posted to the UI thread; nothing is shown once the activity has gone.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Hidden before the activity check below, so the indicator is cleared even when no
				// dialog can be shown.
				hideWait();
				// The activity can detach between posting this Runnable and running it, so it is
				// checked again before a dialog is built.
				if (getActivity() == null) {
					return;
				}
				
				if (result) {
					
					// on success, display Thank You message to user
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					
					builder.setTitle("Add Residential");
					builder.setMessage("Thank you for your new listing!");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							getActivity().finish();
						}
					});
					// Not cancelable, so back or an outside touch cannot dismiss it; the only way
					// out is OK, which finishes the activity.
					builder.setCancelable(false);
					builder.show();
					
				}
				else {
					
					// on failure, notify that the listing could not be sent
					ShowSimpleDialog(null, "Unable to send new listing.");
				}
			}
		});
	}

}

/*
 * Shows a form where a user flags wrong details of one directory listing and sends a correction
 * report. onCreate takes a business or residential record from the intent extra "data" and fills a
 * read-only row for each field. Each field's checkbox reveals a box for the corrected value, and
 * rows whose listing value is empty are hidden. On Send, validate() requires at least one checked
 * box, then the click handler builds an HTML body from the checked and filled fields and hands it
 * to SendReportThread. The thread reports back through onSendReportThreadReturned, which closes
 * the screen on success or shows an error dialog.
 */
package directory.jewish.jewishdirectory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.thread.SendReportThread;

import java.io.Serializable;

/**
 * The activity is its own SendReportThread listener, so the send result comes back to
 * onSendReportThreadReturned below.
 */
public class ReportActivity extends BaseFragmentActivity implements SendReportThread.SendReportThreadInterface {

    /**
     * onCreate sets only one of these two, and every branch picks its data source by testing
     * mBusinessData for null.
     */
    BusinessData mBusinessData;
    ResidentialData mResidentialData;

    /**
     * Read-only views showing the listing's current values; their displayed text, not the data
     * objects, is what goes into the "Incorrect" lines of the report.
     */
    TextView txtName, txtAddress, txtPhone, txtEmail, txtFax, txtWebsite;
    /**
     * Correction inputs, one per field, plus etPhnEmail for the reporter's own contact; each
     * correction is emptied when its checkbox is unchecked.
     */
    EditText etName, etAddress, etPhone, etEmail, etFax, etWebsite, etPhnEmail;

    /**
     * These eight boxes are the set validate() checks, so a new flag option needs adding there as
     * well.
     */
    CheckBox cbName, cbAddress, cbPhone, cbEmail, cbFax, cbWebsite, cbOther, cbClosed;

    @Override
    public int getLayoutXML() {
        return R.layout.report_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Report");

        // The extra is read as Serializable so one screen serves both record types; the instanceof
        // test below decides which field holds it.
        final Serializable obj = getIntent().getSerializableExtra("data");

        etPhnEmail = (EditText) findViewById(R.id.etPhnEmail);

        // Anything that is not a BusinessData is cast to ResidentialData, so callers must pass one
        // of the two types.
        if (obj instanceof BusinessData)
        {
            mBusinessData = (BusinessData) obj;
        }
        else
        {
            mResidentialData = (ResidentialData) obj;
        }

        txtName = (TextView)findViewById(R.id.txtName);
        // Black is the normal colour here; the listener below turns it red while the field is
        // flagged.
        txtName.setText(mBusinessData!=null ? mBusinessData.name : mResidentialData.name);
        txtName.setTextColor(Color.BLACK);

        final LinearLayout llCorrectNameContainer = (LinearLayout)findViewById(R.id.llCorrectNameContainer);

        etName = (EditText)findViewById(R.id.etName);

        cbName = (CheckBox)findViewById(R.id.cbName);
        // Checking reveals the correction box and marks the current value red; unchecking hides
        // it, restores black and clears the typed correction. Address, phone, email, fax and
        // website repeat this pattern.
        cbName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtName.setTextColor(Color.RED);
                    llCorrectNameContainer.setVisibility(View.VISIBLE);
                } else {
                    // Clearing matters because the send handler adds a "Correct Name" line
                    // whenever etName is non-empty, whether or not cbName is checked.
                    etName.setText("");
                    txtName.setTextColor(Color.BLACK);
                    llCorrectNameContainer.setVisibility(View.GONE);
                }
            }
        });


        LinearLayout llNameContainer = (LinearLayout)findViewById(R.id.llNameContainer);
        // A listing with no name hides the whole row, so that field cannot be flagged; the fields
        // below follow the same rule, so a record with an empty fax shows no fax row.
        if (txtName.getText().toString().length() <= 0)
        {
            llNameContainer.setVisibility(View.GONE);
        }


        txtAddress = (TextView)findViewById(R.id.txtAddress);
        // The address shown comes from getCompleteAddress() on whichever record is set, and that
        // exact string is what an "Incorrect Address" line reports.
        txtAddress.setText(mBusinessData!=null ? mBusinessData.getCompleteAddress() : mResidentialData.getCompleteAddress());
        txtAddress.setTextColor(Color.BLACK);

        final LinearLayout llCorrectAddressContainer = (LinearLayout)findViewById(R.id.llCorrectAddressContainer);

        etAddress = (EditText)findViewById(R.id.etAddress);

        cbAddress = (CheckBox)findViewById(R.id.cbAddress);
        cbAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtAddress.setTextColor(Color.RED);
                    llCorrectAddressContainer.setVisibility(View.VISIBLE);
                } else {
                    etAddress.setText("");
                    txtAddress.setTextColor(Color.BLACK);
                    llCorrectAddressContainer.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout llAddressContainer = (LinearLayout)findViewById(R.id.llAddressContainer);
        if (txtAddress.getText().toString().length() <= 0)
        {
            llAddressContainer.setVisibility(View.GONE);
        }


        txtPhone = (TextView)findViewById(R.id.txtPhone);
        txtPhone.setText(mBusinessData!=null ? mBusinessData.phone : mResidentialData.phone);
        txtPhone.setTextColor(Color.BLACK);

        final LinearLayout llCorrectPhoneContainer = (LinearLayout)findViewById(R.id.llCorrectPhoneContainer);

        etPhone = (EditText)findViewById(R.id.etPhone);

        cbPhone = (CheckBox)findViewById(R.id.cbPhone);
        cbPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtPhone.setTextColor(Color.RED);
                    llCorrectPhoneContainer.setVisibility(View.VISIBLE);
                } else {
                    etPhone.setText("");
                    txtPhone.setTextColor(Color.BLACK);
                    llCorrectPhoneContainer.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout llPhoneContainer = (LinearLayout)findViewById(R.id.llPhoneContainer);
        if (txtPhone.getText().toString().length() <= 0)
        {
            llPhoneContainer.setVisibility(View.GONE);
        }


        txtEmail= (TextView)findViewById(R.id.txtEmail);
        txtEmail.setText(mBusinessData!=null ? mBusinessData.email : mResidentialData.email);
        txtEmail.setTextColor(Color.BLACK);

        final LinearLayout llCorrectEmailContainer = (LinearLayout)findViewById(R.id.llCorrectEmailContainer);

        etEmail = (EditText)findViewById(R.id.etEmail);

        cbEmail = (CheckBox)findViewById(R.id.cbEmail);
        cbEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtEmail.setTextColor(Color.RED);
                    llCorrectEmailContainer.setVisibility(View.VISIBLE);
                } else {
                    etEmail.setText("");
                    txtEmail.setTextColor(Color.BLACK);
                    llCorrectEmailContainer.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout llEmailContainer = (LinearLayout)findViewById(R.id.llEmailContainer);
        if (txtEmail.getText().toString().length() <= 0)
        {
            llEmailContainer.setVisibility(View.GONE);
        }


        txtFax= (TextView)findViewById(R.id.txtFax);
        txtFax.setText(mBusinessData!=null ? mBusinessData.fax : mResidentialData.fax);
        txtFax.setTextColor(Color.BLACK);

        final LinearLayout llCorrectFaxContainer = (LinearLayout)findViewById(R.id.llCorrectFaxContainer);

        etFax = (EditText)findViewById(R.id.etFax);

        cbFax = (CheckBox)findViewById(R.id.cbFax);
        cbFax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtFax.setTextColor(Color.RED);
                    llCorrectFaxContainer.setVisibility(View.VISIBLE);
                } else {
                    etFax.setText("");
                    txtFax.setTextColor(Color.BLACK);
                    llCorrectFaxContainer.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout llFaxContainer = (LinearLayout)findViewById(R.id.llFaxContainer);
        if (txtFax.getText().toString().length() <= 0)
        {
            llFaxContainer.setVisibility(View.GONE);
        }



        txtWebsite= (TextView)findViewById(R.id.txtWebsite);
        txtWebsite.setText(mBusinessData!=null ? mBusinessData.website : mResidentialData.website);
        txtWebsite.setTextColor(Color.BLACK);

        final LinearLayout llCorrectWebsiteContainer = (LinearLayout)findViewById(R.id.llCorrectWebsiteContainer);

        etWebsite = (EditText)findViewById(R.id.etWebsite);

        cbWebsite = (CheckBox)findViewById(R.id.cbWebsite);
        cbWebsite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtWebsite.setTextColor(Color.RED);
                    llCorrectWebsiteContainer.setVisibility(View.VISIBLE);
                } else {
                    etWebsite.setText("");
                    txtWebsite.setTextColor(Color.BLACK);
                    llCorrectWebsiteContainer.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout llWebsiteContainer = (LinearLayout)findViewById(R.id.llWebsiteContainer);
        if (txtWebsite.getText().toString().length() <= 0)
        {
            llWebsiteContainer.setVisibility(View.GONE);
        }


        final EditText etOther = (EditText)findViewById(R.id.etOther);
        // The free-text box starts disabled and is enabled only while cbOther is checked.
        etOther.setEnabled(false);
        cbOther = (CheckBox)findViewById(R.id.cbOther);
        cbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etOther.setEnabled(true);
                } else {
                    etOther.setEnabled(false);
                    // Clearing matters because the report includes the Other text whenever it is
                    // non-empty.
                    etOther.setText("");
                }
            }
        });


        cbClosed = (CheckBox)findViewById(R.id.cbClosed);

        // The closed option is only offered for businesses, so residential screens hide that row
        // and cbClosed cannot be checked there.
        if (mBusinessData == null)
        {
            LinearLayout llBusinessClosed = (LinearLayout)findViewById(R.id.llBusinessClosed);
            llBusinessClosed.setVisibility(View.GONE);
        }


        Button btnSend = (Button)findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is built or sent unless at least one box is checked; validate() shows
                // its own toast when it fails.
                if (validate())
                {
                    boolean isClosed = cbClosed.isChecked();
                    String other = etOther.getText().toString();

                    // The body is built by plain concatenation in a fixed order: reporter contact,
                    // record id and name, then name, website, phone, fax, email and address pairs,
                    // then Other and the closed notice.
                    String html = "<html><body>";

                    // Every user-entered or listing value goes through TextUtils.htmlEncode before
                    // it joins the markup. For example, "A&B <Ltd>" becomes "A&amp;B &lt;Ltd&gt;",
                    // so stored text cannot break the report's HTML.
                    if (etPhnEmail.getText().toString().length() > 0) {
                        // The reporter's contact line is optional and appears only when something
                        // was typed; validate() does not require it.
                        html = html + "<br/>*Users Phone/Email : " + TextUtils.htmlEncode(etPhnEmail.getText().toString()) + "<br/>";
                    }

                    if (mBusinessData != null) {
                        html = html + "Business id  : " + mBusinessData.id;
                        // encode() is used for the record name so that a null name is written as
                        // the text "null" rather than passed to htmlEncode.
                        html = html + "<br/>Business Name : " + encode(mBusinessData.name);
                    } else {
                        html = html + "Residential id  : " + mResidentialData.id;
                        html = html + "<br/>Residential Name : " + encode(mResidentialData.name);
                    }

                    html = html + "<br/><br/>Wrong Info For : ";

                    if (cbName.isChecked()) {
                        // With cbName checked, a listing name of "Old Deli" and "New Deli" typed
                        // in etName, this pair yields "<br/>Incorrect Name : Old Deli<br/>Correct
                        // Name : New Deli<br/>".
                        html = html + "<br/>Incorrect Name : " + TextUtils.htmlEncode(txtName.getText().toString());
                    }
                    if (etName.getText().toString().length() > 0) {
                        html = html + "<br/>Correct Name : " + TextUtils.htmlEncode(etName.getText().toString()) + "<br/>";
                    }

                    if (cbWebsite.isChecked()) {
                        html = html + "<br/>Incorrect Website : " + TextUtils.htmlEncode(txtWebsite.getText().toString());
                    }
                    if (etWebsite.getText().toString().length() > 0) {
                        html = html + "<br/>Correct Website : " + TextUtils.htmlEncode(etWebsite.getText().toString()) + "<br/>";
                    }

                    if (cbPhone.isChecked()) {
                        html = html + "<br/>Incorrect Phone " + TextUtils.htmlEncode(txtPhone.getText().toString());
                    }
                    if (etPhone.getText().toString().length() > 0) {
                        html = html + "<br/>Correct Phone " + TextUtils.htmlEncode(etPhone.getText().toString()) + "<br/>";
                    }

                    if (cbFax.isChecked()) {
                        html = html + "<br/>Incorrect Fax " + TextUtils.htmlEncode(txtFax.getText().toString());
                    }
                    if (etFax.getText().toString().length() > 0) {
                        html = html + "<br/>Correct Fax " + TextUtils.htmlEncode(etFax.getText().toString()) + "<br/>";
                    }

                    if (cbEmail.isChecked()) {
                        html = html + "<br/>Incorrect Email " + TextUtils.htmlEncode(txtEmail.getText().toString());
                    }
                    if (etEmail.getText().toString().length() > 0) {
                        html = html + "<br/>Correct Email " + TextUtils.htmlEncode(etEmail.getText().toString()) + "<br/>";
                    }

                    if (cbAddress.isChecked()) {
                        html = html + "<br/>Incorrect Address : " + TextUtils.htmlEncode(txtAddress.getText().toString());
                    }
                    if (etAddress.getText().toString().length() > 0) {
                        html = html + "<br/>Correct Address : " + TextUtils.htmlEncode(etAddress.getText().toString()) + "<br/>";
                    }

                    // Other text is added under a bold heading only when the user typed something,
                    // even if cbOther is checked.
                    if (other.length() > 0) {
                        html = html + "<br/><br/><b>Other</b><br/>";
                        html = html + TextUtils.htmlEncode(other);
                    }

                    // The mBusinessData test keeps the closed notice out of residential reports
                    // even though cbClosed is read for both.
                    if (mBusinessData != null && isClosed) {
                        html = html + "<br/><br/><b>Business Not Available / Closed</b>";
                    }

                    html = html + "</body></html>";

                    // The wait indicator shown here is hidden in onSendReportThreadReturned on
                    // both success and failure.
                    showWait();
                    // The activity passes itself as the listener, so the thread's result arrives
                    // in onSendReportThreadReturned.
                    new SendReportThread(mContext, ReportActivity.this, html).start();
                }
            }
        });


        LinearLayout llRootContainer = (LinearLayout)findViewById(R.id.llRootContainer);
        // Giving the root container focus at the end of setup keeps the first EditText from
        // holding focus when the screen opens.
        llRootContainer.setFocusable(true);
        llRootContainer.setFocusableInTouchMode(true);
        llRootContainer.requestFocus();
    }

    /**
     * Returns the literal text "null" for a null value, otherwise the HTML-escaped value.
     */
    private static String encode(String value)
    {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * Returns true when any of the eight checkboxes is checked. Checking only Other passes even
     * with its text box empty, and a checked field with no correction typed still passes and
     * reports just the incorrect value.
     */
    protected boolean validate()
    {
        boolean isValid = true;

        if (!cbName.isChecked() && !cbAddress.isChecked() && !cbPhone.isChecked() && !cbWebsite.isChecked() && !cbOther.isChecked() && !cbClosed.isChecked() && !cbEmail.isChecked()  && !cbFax.isChecked())
        {
            isValid = false;
            Toast.makeText(this, "Please select atleast one wrong info", Toast.LENGTH_LONG).show();
        }

        return isValid;
    }

    @Override
    public void onSendReportThreadReturned(final boolean result) {

        // runOnUiThread puts the dialog and wait-indicator work on the UI thread, whichever thread
        // delivers the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideWait();

                if (result)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Report");
                    builder.setMessage("Thank you for your report!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    // The success dialog cannot be dismissed with back or an outside tap, so the
                    // only way out is OK, which finishes the activity.
                    builder.setCancelable(false);
                    builder.show();
                }
                else
                {
                    // On failure the activity stays open with the form still filled, so the user
                    // can press Send again.
                    ShowSimpleDialog(null, "Unable to send report.");
                }
            }
        });
    }
}

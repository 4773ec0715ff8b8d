/*
 * Contact form screen that collects a name, phone, email and message and sends them through
 * ContactUsThread once an email or a phone passes the check. The thread's answer comes back on
 * onContactUsThreadReturned, which moves to the UI thread, closes the wait dialog, and either
 * thanks the user and finishes or reports a failure. The wait-dialog overrides share mPD. showWait
 * opens either a ProgressDialog with a message or a full-screen translucent preloader, and
 * hideWait and changeWaitMessage act on whichever one is current.
 */
package directory.jewish.jewishdirectory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import directory.jewish.jewishdirectory.thread.ContactUsThread;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactUsActivity extends BaseFragmentActivity implements
    ContactUsThread.ContactUsThreadInterface {

  EditText etName;
  EditText etPhone;
  EditText etEmail;
  EditText etMessage;
  Button   btnSubmit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact_us_layout);

    initView();
  }

  private void initView() {
    etName    = (EditText)findViewById(R.id.etName);
    etPhone   = (EditText)findViewById(R.id.etPhone);
    etEmail   = (EditText)findViewById(R.id.etEmail);
    etMessage = (EditText)findViewById(R.id.etMessage);
    btnSubmit = (Button)findViewById(R.id.btnSubmit);

    btnSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing is sent when validation fails; validate shows its own toast.
        if (validate()) {
          showWait();
          // The four fields go out as POST pairs under these keys, even when name or message is
          // empty.
          ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
          postParams.add(new BasicNameValuePair(
              "name",
              etName.getText().toString()));
          postParams.add(new BasicNameValuePair(
              "phone",
              etPhone.getText().toString()));
          postParams.add(new BasicNameValuePair(
              "email",
              etEmail.getText().toString()));
          postParams.add(new BasicNameValuePair(
              "message",
              etMessage.getText().toString()));
          new ContactUsThread(
              mContext,
              ContactUsActivity.this,
              postParams).start();
        }
      }
    });
  }

  /**
   * Passes when either the email or the phone field passes validateEditText, so only both failing
   * blocks sending.
   */
  protected boolean validate() {
    boolean valid = true;
    if ((!validateEditText(etEmail)) && (!validateEditText(etPhone))) {
      Toast.makeText(getApplicationContext(),
          "Please enter your mail address or phone number",
          Toast.LENGTH_LONG).show();
      valid = false;
    }
    return valid;
  }

  @Override
  public void onContactUsThreadReturned(final boolean result) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideWait();
        if (result) {
          AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
          builder.setTitle("Contact Us");
          builder.setMessage("Thank you for contacting us.");
          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ContactUsActivity.this.finish();
            }
          });
          // Not cancelable, so OK is the only way out, and OK closes the screen.
          builder.setCancelable(false);
          builder.show();
        } else {
          ShowSimpleDialog(null, "Unable to save contact.");
        }
      }
    });
  }

  @Override
  public void showWait(String txt) {
    // A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
    if((mPD == null) || (!mPD.isShowing())) {
      mPD = new ProgressDialog(this);
      mPD.setCancelable(false);
      mPD.setCanceledOnTouchOutside(false);
      if(txt != null) {
        ((ProgressDialog)mPD).setMessage(txt);
      }
      mPD.show();
    }
  }

  @Override
  public void changeWaitMessage(String txt) {
    // Only the ProgressDialog variant has a message to change; the preloader is left alone.
    if((mPD != null) && (mPD.isShowing()) && (mPD instanceof ProgressDialog)) {
      ((ProgressDialog)mPD).setMessage(txt);
    }
  }

  @Override
  public void showWait() {
    if((mPD == null) || (!mPD.isShowing())) {
      mPD = new Dialog(this, android.R.style.Theme_Translucent);
      mPD.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mPD.setContentView(R.layout.preloader);
      mPD.setCancelable(false);
      mPD.show();
    }
  }

  @Override
  public void hideWait() {
    // Any exception while cancelling is swallowed, so closing the wait dialog never stops the
    // caller.
    try {
      if(mPD != null) {
        if(mPD.isShowing()) {
          mPD.cancel();
        }
      }
    } catch(Exception ex) {}
  }
}

/*
 * Sends a caller-built list of form pairs to the contact endpoint through HttpCalls.execute on a
 * background thread. It then tells ContactUsThreadInterface whether the JSON reply had a status of
 * 1. The callback runs on the thread executing run(), so a caller that updates views must move the
 * result to the UI thread itself.
 */
package directory.jewish.jewishdirectory.thread;

import android.content.Context;
import android.util.Log;

import directory.jewish.jewishdirectory.utils.HttpCalls;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ContactUsThread extends Thread {

    private final String TAG = "ContactUsThread";
    ContactUsThreadInterface mContactUsThreadInterface;
    Context mContext;

    ArrayList<NameValuePair> values;
    String mContent;

    public interface ContactUsThreadInterface {
        void onContactUsThreadReturned(boolean success);
    }

    public ContactUsThread(Context context, ContactUsThreadInterface contactUsThreadInterface, ArrayList<NameValuePair> values) {
        this.mContactUsThreadInterface = contactUsThreadInterface;
        this.mContext = context;
        this.values = values;
    }

    @Override
    public void run() {
        super.run();

        // Stays false if the request, the JSON parse or the status lookup throws, so any failure
        // is reported as an unsuccessful send.
        boolean res = false;
        try {
            String url = "http://www.app-backend.example/api/add_contact.php";
            String respond = HttpCalls.execute(url, values, null);
            Log.e(TAG, "respond=" + respond);

            JSONObject lJsonObject = new JSONObject(respond);
            // A status of exactly 1 is success; 0, 2 or any other integer leaves res false.
            if (lJsonObject.getInt("status") == 1) {
                res = true;
            } else {
                res = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Called after the try/catch, so the listener gets an answer on both the success and the
        // failure path.
        mContactUsThreadInterface.onContactUsThreadReturned(res);
    }
}

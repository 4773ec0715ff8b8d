/*
 * Sends a report's content string as a single data pair to the report endpoint through
 * HttpCalls.execute. It then tells SendReportThreadInterface whether the JSON reply carried a
 * result of 1. The callback runs once, after the try/catch, on the thread running run().
 */
package directory.jewish.jewishdirectory.thread;

import android.content.Context;
import android.util.Log;

import directory.jewish.jewishdirectory.utils.HttpCalls;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendReportThread extends Thread {

    private final String TAG = "SendReportThread";
    SendReportThreadInterface mSendReportThreadInterface;
    Context mContext;

    String mContent;

    public interface SendReportThreadInterface {
        void onSendReportThreadReturned(boolean success);
    }

    public SendReportThread(Context context, SendReportThreadInterface sendReportThreadInterface, String content) {
        this.mSendReportThreadInterface = sendReportThreadInterface;
        this.mContext = context;
        this.mContent = content;
    }

    @Override
    public void run() {
        super.run();

        // False unless a parsed reply says result 1; network errors, non-JSON text and a missing
        // result key all leave it false.
        boolean res = false;
        try {
            String url = "http://www.app-backend.example/api/create_report.php";

            ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
            // The whole report travels as one pair named data.
            values.add(new BasicNameValuePair("data", mContent));

            String respond = HttpCalls.execute(url, values, null);
            Log.e(TAG, "respond=" + respond);
            JSONObject lJsonObject = new JSONObject(respond);
            // Uses the result key like the listing call, not the status key used by the contact
            // call; only 1 counts as success.
            if (lJsonObject.getInt("result") == 1) {
                res = true;
            } else {
                res = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mSendReportThreadInterface.onSendReportThreadReturned(res);
    }
}

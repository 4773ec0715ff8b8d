/*
 * Submits a new listing, made of a name and a content string, to the listing endpoint on a
 * background thread. It then tells CreateNewListingThreadInterface whether the JSON reply carried
 * a result of 1. The constructor only stores the inputs; the form pairs are built in run(), and
 * the callback fires on the thread running run().
 */
package directory.jewish.jewishdirectory.thread;

import android.content.Context;
import android.util.Log;

import directory.jewish.jewishdirectory.utils.HttpCalls;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateNewListingThread extends Thread {

    private final String TAG = "CreateNewListingThread";
    CreateNewListingThreadInterface mCreateNewListingThreadInterface;
    Context mContext;

    String mName;
    String mContent;

    public interface CreateNewListingThreadInterface {
        void onCreateNewListingThreadReturned(boolean success);
    }

    public CreateNewListingThread(Context context, CreateNewListingThreadInterface createNewListingThreadInterface, String name, String content) {
        this.mCreateNewListingThreadInterface = createNewListingThreadInterface;
        this.mContext = context;
        this.mName = name;
        this.mContent = content;
    }

    @Override
    public void run() {
        super.run();

        // Starts false so a network error, a non-JSON reply or a missing result key all end as a
        // failure report.
        boolean res = false;
        try {
            String url = "http://www.app-backend.example/api/new_listing.php";

            // Two pairs are sent in this order: data holding the content, then name holding the
            // name.
            ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("data", mContent));
            values.add(new BasicNameValuePair("name", mName));

            String respond = HttpCalls.execute(url, values, null);
            Log.e(TAG, "respond=" + respond);
            JSONObject lJsonObject = new JSONObject(respond);
            // This endpoint reports success under result, not status as the contact call does;
            // only the value 1 counts.
            if (lJsonObject.getInt("result") == 1) {
                res = true;
            } else {
                res = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Called after the try/catch, so the listener hears back whether or not an exception
        // occurred.
        mCreateNewListingThreadInterface.onCreateNewListingThreadReturned(res);
    }
}

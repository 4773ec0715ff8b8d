/*
 * Fetches place-name suggestions for typed text on a worker thread. run sends a GET request with
 * the input URI-encoded, reads the reply as a JSON array of strings, and passes the list to the
 * listener. Both delivery and removeInterface hold mObject, so once removeInterface returns the
 * listener is not called again. On any failure the stack trace is printed and no callback is made.
 */
package directory.jewish.jewishdirectory.thread;

import android.net.Uri;
import android.util.Log;

import directory.jewish.jewishdirectory.utils.HttpCalls;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Asks the backend for place names that match the input, for the custom location screen.
 */
public class GetAutoCompleteThread extends Thread {

    private final String TAG = "GetAutoCompleteThread";
    GetAutoCompleteThreadInterface mInterface;

    String mInput;

    /**
     * Lock shared by removeInterface and the delivery step in run.
     */
    Object mObject = new Object();

    public interface GetAutoCompleteThreadInterface {
        void onGetAutoCompleteThreadReturned(ArrayList<String> places);
    }

    public GetAutoCompleteThread(GetAutoCompleteThreadInterface getAutoCompleteThreadInterface, String input) {
        this.mInterface = getAutoCompleteThreadInterface;
        this.mInput = input;
    }

    public void removeInterface() {
        synchronized (mObject) {
            mInterface = null;
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            String url = "http://www.app-backend.example/api/get_places.php?";
            // Uri.encode escapes spaces and reserved characters, so "New York" stays one parameter
            // value.
            url += "&input=" + Uri.encode(mInput);

            String val = HttpCalls.getGETResponseString(url);
            Log.e(TAG, val);

            // Throws unless the reply is a JSON array; the catch below then skips the callback.
            JSONArray arrObj = new JSONArray(val);
            ArrayList<String> places = new ArrayList<String>();
            for (int i = 0; i < arrObj.length(); i++) {
                places.add(arrObj.getString(i));
            }

            synchronized (mObject) {
                // The listener is null after removeInterface. Checking it and calling it under the
                // same lock means it can't be removed partway through. The callback runs on this
                // worker thread.
                if (mInterface != null) {
                    mInterface.onGetAutoCompleteThreadReturned(places);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

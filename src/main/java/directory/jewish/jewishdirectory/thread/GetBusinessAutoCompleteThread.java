/*
 * Requests autocomplete suggestions for a keyword of a given type: business, residential or phone.
 * It returns them as Spannable strings, and for the non-phone types it colours the part of each
 * suggestion that matches the keyword. A caller that no longer wants the answer calls
 * removeInterface(). That method and the delivery step both lock mObject, so once
 * removeInterface() returns, the listener is not called. Exceptions are printed and produce no
 * callback.
 */
package directory.jewish.jewishdirectory.thread;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import directory.jewish.jewishdirectory.utils.HttpCalls;
import directory.jewish.jewishdirectory.utils.Utils;

import org.json.JSONArray;

public class GetBusinessAutoCompleteThread extends Thread {

    private final String TAG = "GetBusinessAutoCompleteThread";
    GetBusinessAutoCompleteThreadInterface mInterface;

    String mKeyword = "";
    /**
     * One of the TYPE_ constants; it picks how the keyword is prepared and is also sent to the
     * server as the type parameter.
     */
    int mType;

    public final static int TYPE_BUSINESS = 0;
    public final static int TYPE_RESIDENTIAL = 1;
    public final static int TYPE_PHONE = 2;

    /**
     * Lock guarding mInterface, shared by removeInterface() and the delivery at the end of run().
     */
    Object mObject = new Object();

    public interface GetBusinessAutoCompleteThreadInterface {
        void onGetBusinessAutoCompleteThreadReturned(Spannable[] spans);
    }

    Context mContext;

    public GetBusinessAutoCompleteThread(Context context, GetBusinessAutoCompleteThreadInterface getBusinessAutoCompleteThreadInterface
            , String keyword, int type) {
        this.mInterface = getBusinessAutoCompleteThreadInterface;
        this.mKeyword = keyword;
        this.mType = type;
        mContext = context;
    }

    /**
     * Detaches the listener so a suggestion list arriving later is dropped; because it takes
     * mObject, it blocks until any delivery already in progress has returned.
     */
    public void removeInterface() {
        synchronized (mObject) {
            mInterface = null;
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            String url = "http://www.app-backend.example/api/get_autocomplete.php?";
            String val;

            // Phone input is converted by Utils.getPhoneQuery before it is appended; the other
            // types are URL-encoded with Uri.encode.
            if (mType == TYPE_PHONE) {
                url += "&input=" + Utils.getPhoneQuery(mContext, mKeyword);

            } else {
                url += "&input=" + Uri.encode(mKeyword);
            }

            // The numeric type is sent as-is, so TYPE_RESIDENTIAL adds &type=1.
            url += "&type=" + mType;

            val = HttpCalls.getGETResponseString(url);
            Log.e(TAG, val);

            // The reply is read as a JSON array of strings; each entry becomes one Spannable at
            // the same index, keeping the server's order.
            JSONArray arrObj = new JSONArray(val);

            Spannable[] lists = new Spannable[arrObj.length()];
            for (int i = 0; i < arrObj.length(); i++) {
                String curr = arrObj.getString(i);
                Log.e(TAG, "*curr=" + curr);
                Spannable span = new SpannableString(curr);
                // skip phone
                if (mType != TYPE_PHONE) {
                    // Case-insensitive match of the first occurrence: keyword "gold" in "Rosen
                    // Goldstein" gives startIndex 6, so characters 6 up to 10 (exclusive) are
                    // coloured.
                    int startIndex = curr.toLowerCase().indexOf(mKeyword.toLowerCase());
                    // highlight only when the keyword occurs in the suggestion
                    if (startIndex >= 0) {
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#15c3e6")), startIndex
                                , startIndex + mKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                lists[i] = span;
            }

            // Delivery happens under the lock so it cannot interleave with removeInterface(); the
            // listener runs on this worker thread while the lock is held.
            synchronized (mObject) {
                if (mInterface != null) {
                    mInterface.onGetBusinessAutoCompleteThreadReturned(lists);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

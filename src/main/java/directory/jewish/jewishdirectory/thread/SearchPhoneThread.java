/*
 * Looks up residential entries by phone number. The phone string is first converted by
 * Utils.getPhoneQuery, URL-encoded and sent as a GET request, and the JSON array is parsed into
 * ResidentialData with Gson. There is no separate error callback; the listener is called once
 * after the try block, whether or not anything failed.
 */
package directory.jewish.jewishdirectory.thread;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.utils.HttpCalls;
import directory.jewish.jewishdirectory.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchPhoneThread extends Thread {

    private final String TAG = "SearchPhoneThread";
    SearchPhoneThreadInterface mSearchPhoneThreadInterface;

    String mPhone;
    Context mContext;

    public interface SearchPhoneThreadInterface {
        void onSearchPhoneThreadReturned(ArrayList<ResidentialData> residentials, String jsonStr);
    }

    public SearchPhoneThread(Context context, SearchPhoneThreadInterface searchPhoneThreadInterface, String phone) {
        this.mSearchPhoneThreadInterface = searchPhoneThreadInterface;
        this.mPhone = phone;
        this.mContext = context;
    }

    @Override
    public void run() {
        super.run();

        // Both start as null. If the request fails, the listener gets a null list and a null val.
        // If only parsing fails, it gets a null list with val holding the raw text.
        ArrayList<ResidentialData> res = null;
        String val = null;
        try {
            String phoneQuery = Utils.getPhoneQuery(mContext, mPhone);

            Log.e(TAG, "mphone=" + mPhone);
            Log.e(TAG, "phoneQuery=" + phoneQuery);

            String url = "http://www.app-backend.example/api/search_phone.php?";

            // The converted query is encoded here with Uri.encode, so a leading plus sign is sent
            // as %2B.
            url += "&phone=" + Uri.encode(phoneQuery);
            val = HttpCalls.getGETResponseString(url);

            Log.e(TAG, "val=" + val);

            Gson gson = new Gson();
            res = gson.fromJson(val, new TypeToken<List<ResidentialData>>() {
            }.getType());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Called outside the try, so the listener is reached whether or not an exception occurred.
        mSearchPhoneThreadInterface.onSearchPhoneThreadReturned(res, val);
    }
}

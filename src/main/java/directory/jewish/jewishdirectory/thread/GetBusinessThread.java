/*
 * Loads one page of businesses, filtered by an optional category, location and search keyword, and
 * parses the JSON array into BusinessData objects. Filters are collected as name-value pairs and
 * handed to HttpCalls.execute. On success the listener gets both the parsed list and the raw reply
 * string; any exception is turned into onError with a fixed message.
 */
package directory.jewish.jewishdirectory.thread;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.utils.HttpCalls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBusinessThread extends Thread {

    private final String TAG = "GetBusinessThread";
    GetBusinessThreadInterface mGetBusinessThreadInterface;

    /**
     * A negative value means no category filter is sent.
     */
    int mCategoryId;
    Location mLocation;
    int mPage;
    String mKeyword;

    public interface GetBusinessThreadInterface {
        void onGetBusinessThreadReturned(ArrayList<BusinessData> businesses, String jsonStr);
        void onError(String msg);
    }

    public GetBusinessThread(GetBusinessThreadInterface getBusinessThreadInterface, int categoryId, Location location, String keyword, int page) {
        this.mGetBusinessThreadInterface = getBusinessThreadInterface;
        this.mCategoryId = categoryId;
        this.mLocation = location;
        this.mPage = page;
        this.mKeyword = keyword;
    }

    @Override
    public void run() {
        super.run();

        ArrayList<NameValuePair> values = new ArrayList<>();

        try {
            String url = "http://www.app-backend.example/api/get_business.php?";
            // A category of 0 is still sent; only negative ids are left out.
            if (mCategoryId >= 0) {
                values.add(new BasicNameValuePair("category_id", mCategoryId + ""));
            }
            if (mLocation != null) {
                values.add(new BasicNameValuePair("latitude", mLocation.getLatitude() + ""));
                values.add(new BasicNameValuePair("longitude", mLocation.getLongitude() + ""));
            }

            if (mKeyword != null && mKeyword.length() > 0) {
                // The keyword is encoded with Uri.encode before it becomes a pair value, so
                // "kosher deli" is sent as kosher%20deli.
                values.add(new BasicNameValuePair("search", Uri.encode(mKeyword) + ""));
            }

            Log.i("test", "mPage " + mPage);
            values.add(new BasicNameValuePair("page", mPage + ""));
            // Every request asks for a limit of 100; mPage is passed through unchanged to pick the
            // page.
            values.add(new BasicNameValuePair("limit", "100"));


            String val = HttpCalls.execute(url, values, null);

            Gson gson = new Gson();
            // The TypeToken keeps the generic List<BusinessData> type past erasure, so Gson builds
            // BusinessData elements rather than generic maps.
            ArrayList<BusinessData> res = gson.fromJson(val, new TypeToken<List<BusinessData>>() {
            }.getType());

            // The raw reply string is passed along beside the parsed list.
            mGetBusinessThreadInterface.onGetBusinessThreadReturned(res, val);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Network, parsing and listener failures all end here with the same user-facing text.
            mGetBusinessThreadInterface.onError("Please try again!");
        }
    }
}

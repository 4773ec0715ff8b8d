/*
 * Loads one page of residential entries for an optional location and search keyword by building a
 * GET query string, then parses the JSON array into ResidentialData with Gson. The listener
 * receives the parsed list and the raw reply, or onError with a fixed message when anything
 * throws.
 */
package directory.jewish.jewishdirectory.thread;

import android.location.Location;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.utils.HttpCalls;

import java.util.ArrayList;
import java.util.List;

public class GetResidentialThread extends Thread {

    private final String TAG = "GetResidentialThread";
    GetResidentialThreadInterface mGetResidentialThreadInterface;

    Location mLocation;
    int mPage;
    /**
     * This default is replaced by the constructor argument, which may be null; run() treats null
     * and empty the same way.
     */
    String mKeyword = "";

    public interface GetResidentialThreadInterface {
        void onGetResidentialThreadReturned(ArrayList<ResidentialData> residentials, String jsonStr);
        void onError(String msg);
    }

    public GetResidentialThread(GetResidentialThreadInterface getResidentialThreadInterface, Location location, String keyword, int page) {
        this.mGetResidentialThreadInterface = getResidentialThreadInterface;
        this.mLocation = location;
        this.mPage = page;
        this.mKeyword = keyword;
    }

    @Override
    public void run() {
        super.run();

        try {
            String url = "http://www.app-backend.example/api/get_residential.php?";

            // Each parameter follows the trailing question mark with a leading ampersand; with no
            // keyword, page 2 gives a query ending
            // ?&latitude=40.7&longitude=-74.0&page=2&limit=100.
            if (mLocation != null) {
                url += "&latitude=" + mLocation.getLatitude();
                url += "&longitude=" + mLocation.getLongitude();
            }

            if (mKeyword != null && mKeyword.length() > 0) {
                // Uri.encode turns characters such as & or = in the keyword into escapes, so they
                // cannot split the query.
                url += "&search=" + Uri.encode(mKeyword);
            }

            // Page and a fixed limit of 100 are sent on every request, unlike the optional filters
            // above.
            url += "&page=" + mPage + "&limit=" + 100;

            String val = HttpCalls.getGETResponseString(url);

            Gson gson = new Gson();
            ArrayList<ResidentialData> res = gson.fromJson(val, new TypeToken<List<ResidentialData>>() {
            }.getType());

            mGetResidentialThreadInterface.onGetResidentialThreadReturned(res, val);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Network, parsing and listener failures all end here with the same message.
            mGetResidentialThreadInterface.onError("Please try again!");
        }
    }
}

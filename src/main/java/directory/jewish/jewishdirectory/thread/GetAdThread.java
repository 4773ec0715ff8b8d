/*
 * Fetches advertisement data, optionally for a location, and parses the reply with Gson into
 * AdResultData. It then downloads each banner and each rectangle image as a GifAnimationDrawable.
 * Images are loaded one after another, and each connection is closed only once its drawable
 * reports it is decoded. The filled result reaches GetAdThreadInterface after every image has been
 * handled; if anything throws, the stack trace is printed and the listener is not called.
 */
package directory.jewish.jewishdirectory.thread;

import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

import directory.jewish.jewishdirectory.data.AdResultData;
import directory.jewish.jewishdirectory.utils.HttpCalls;

import java.net.HttpURLConnection;
import java.net.URL;

public class GetAdThread extends Thread {

    private final String TAG = "GetAdThread";
    GetAdThreadInterface mGetAdThreadInterface;
    /**
     * May be null, in which case no coordinates are added to the query.
     */
    Location mLocation;

    public interface GetAdThreadInterface {
        void onGetAdThreadReturned(AdResultData result);
    }

    public GetAdThread(GetAdThreadInterface getAdThreadInterface, Location lLocation) {
        this.mGetAdThreadInterface = getAdThreadInterface;
        this.mLocation = lLocation;
    }

    @Override
    public void run() {
        super.run();
        try {
            String url = "http://www.app-backend.example/api/get_ad_test.php?";

            // Each parameter follows the trailing question mark with a leading ampersand; latitude
            // 40.7 and longitude -74.0 give a query ending ?&latitude=40.7&longitude=-74.0.
            if (mLocation != null) {
                url += "&latitude=" + mLocation.getLatitude();
                url += "&longitude=" + mLocation.getLongitude();
            }

            String val = HttpCalls.getGETResponseString(url);

            Gson gson = new Gson();
            // Gson fills res from the reply text; the banner and rectangle lists may be absent,
            // which the null checks below allow for.
            AdResultData res = gson.fromJson(val, AdResultData.class);

            // If ads are returned...
            if (res.banner != null) {
                for (int i = 0; i < res.banner.size(); i++) {

                    URL bannerUrl = null;
                    bannerUrl = new URL(res.banner.get(i).image);
                    HttpURLConnection connection = null;
                    connection = (HttpURLConnection) bannerUrl.openConnection();
                    // The drawable is built directly from the connection's input stream, so that
                    // connection is kept open until decoding is reported done.
                    res.banner.get(i).mGifImage = new GifAnimationDrawable(connection.getInputStream());
                    Log.e(TAG, "WAITING DECODED!");
                    // Polls every 300 ms until isDecoded() is true, and only then disconnects; the
                    // loop has no time limit.
                    while (!res.banner.get(i).mGifImage.isDecoded()) {
                        Thread.sleep(300);
                    }
                    connection.disconnect();
                }
            }
            if (res.rectangle != null) {
                // Same download, wait and disconnect steps as for banners, applied to each
                // rectangle ad.
                for (int i = 0; i < res.rectangle.size(); i++) {

                    URL bannerUrl = null;
                    bannerUrl = new URL(res.rectangle.get(i).image);
                    HttpURLConnection connection = null;
                    connection = (HttpURLConnection) bannerUrl.openConnection();
                    res.rectangle.get(i).mGifImage = new GifAnimationDrawable(connection.getInputStream());
                    Log.e(TAG, "WAITING DECODED!");
                    while (!res.rectangle.get(i).mGifImage.isDecoded()) {
                        Thread.sleep(300);
                    }
                    connection.disconnect();
                }
            }

            // Reached after every banner and rectangle image has decoded, so the listener receives
            // drawables that have finished decoding.
            mGetAdThreadInterface.onGetAdThreadReturned(res);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

/*
 * Loads the details of one business by id with a GET request and parses the reply with Gson into
 * BusinessData. The result goes to GetBusinessDetailThreadInterface on the thread running run().
 */
package directory.jewish.jewishdirectory.thread;

import android.util.Log;

import com.google.gson.Gson;

import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.utils.HttpCalls;

public class GetBusinessDetailThread extends Thread {

    GetBusinessDetailThreadInterface mGetBusinessDetailThreadInterface;

    int mBusinessId;

    public interface GetBusinessDetailThreadInterface {
        void onGetBusinessDetailThreadReturned(BusinessData business);
    }

    public GetBusinessDetailThread(GetBusinessDetailThreadInterface getBusinessDetailThreadInterface, int businessId) {
        this.mGetBusinessDetailThreadInterface = getBusinessDetailThreadInterface;
        mBusinessId = businessId;
    }

    @Override
    public void run() {
        super.run();
        try {
            String val = HttpCalls.getGETResponseString("http://www.app-backend.example/api/get_business_details.php?business_id="
                    + mBusinessId);

            Log.i("test", "val " + val);

            Gson gson = new Gson();
            // Gson returns null for an empty reply, so the listener can receive null even when
            // nothing throws.
            BusinessData res = gson.fromJson(val, BusinessData.class);

            // If the listener itself throws here, the catch block calls it a second time with
            // null.
            mGetBusinessDetailThreadInterface.onGetBusinessDetailThreadReturned(res);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed load is reported as no business.
            mGetBusinessDetailThreadInterface.onGetBusinessDetailThreadReturned(null);
        }
    }
}

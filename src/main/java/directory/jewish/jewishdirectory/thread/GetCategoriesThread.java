/*
 * Fetches the full category list with one GET request and parses the JSON array into CategoryData
 * objects through Gson. The list goes to GetCategoriesThreadInterface on the thread running run().
 * A failure is delivered as null through the same callback, so the listener must accept null.
 */
package directory.jewish.jewishdirectory.thread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.utils.HttpCalls;

import java.util.ArrayList;
import java.util.List;

public class GetCategoriesThread extends Thread {

    private final String TAG = "GetCategoriesThread";
    GetCategoriesThreadInterface mGetCategoriesThreadInterface;

    public interface GetCategoriesThreadInterface {
        void onGetCategoriesThreadReturned(ArrayList<CategoryData> categories);
    }

    public GetCategoriesThread(GetCategoriesThreadInterface getCategoriesThreadInterface) {
        this.mGetCategoriesThreadInterface = getCategoriesThreadInterface;
    }

    @Override
    public void run() {
        super.run();
        try {
            String val = HttpCalls.getGETResponseString("http://www.app-backend.example/api/get_categories.php");

            Gson gson = new Gson();
            // The TypeToken keeps the element type, so the list holds CategoryData objects; an
            // empty reply also yields null here.
            ArrayList<CategoryData> res = gson.fromJson(val, new TypeToken<List<CategoryData>>(){}.getType());

            // If the listener throws, the catch below calls it again with null.
            mGetCategoriesThreadInterface.onGetCategoriesThreadReturned(res);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed load is reported as no list.
            mGetCategoriesThreadInterface.onGetCategoriesThreadReturned(null);
        }
    }
}

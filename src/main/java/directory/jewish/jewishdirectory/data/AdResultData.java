/*
 * Holds the two ad lists, banners and rectangles, that SharedData hands out.
 */
package directory.jewish.jewishdirectory.data;

import java.util.ArrayList;

public class AdResultData {

	public ArrayList<AdData> banner;
	public ArrayList<AdData> rectangle;
}

/*
 * One deal of a business; it is Serializable so it can travel inside BusinessData extras.
 */
package directory.jewish.jewishdirectory.data;

import java.io.Serializable;

public class DealData implements Serializable {

	public int id;
	public String title;
	public String image;

	public String getImageUrl() {
		return image;
	}
}

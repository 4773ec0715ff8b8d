/*
 * One photo of a business; it is Serializable so it can travel inside BusinessData extras.
 */
package directory.jewish.jewishdirectory.data;

import java.io.Serializable;

public class PhotoData implements Serializable {

	public int id;
	public String image;

	public String getImageUrl() {
		return image;
	}
}

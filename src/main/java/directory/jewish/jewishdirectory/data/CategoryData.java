package directory.jewish.jewishdirectory.data;

import java.io.Serializable;

/**
 * One directory category as the backend sends it; parent_id is 0 for a top-level category.
 */
public class CategoryData implements Serializable {

	public int id;
	public String name;
	public int parent_id;
	public String image;

	/**
	 * This returns the image field exactly as the backend sent it.
	 */
	public String getImageUrl() {
		return image;
	}
}
